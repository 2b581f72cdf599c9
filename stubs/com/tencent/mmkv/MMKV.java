package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent's MMKV, whose native library cannot load on the JVM. Each MMKV id is a
 * SharedPreferences file of the context given to initialize; only the members the app calls.
 */
public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context sContext;
    private final String mId;

    private MMKV(String id) {
        mId = id;
    }

    public static String initialize(Context context) {
        sContext = context.getApplicationContext();
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /**
     * The mode argument is ignored in this stub, while real MMKV's multi-process mode guards the
     * file across processes.
     */
    public static MMKV mmkvWithID(String id, int mode) {
        return new MMKV(id);
    }

    // Looked up on each call, so that an instance made before initialize still finds its data.
    private SharedPreferences prefs() {
        return sContext.getSharedPreferences(mId, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public String decodeString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    public boolean encode(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }
}
