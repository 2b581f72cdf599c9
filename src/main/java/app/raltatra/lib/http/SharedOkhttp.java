/*
 * One client for every request, so all requests share its connection pool and dispatcher; the
 * tests read that dispatcher's count of running calls.
 */
package app.raltatra.lib.http;

import okhttp3.OkHttpClient;

/** The one OkHttpClient the app shares. */
public class SharedOkhttp {
    private static final SharedOkhttp sInstance = new SharedOkhttp();
    private final OkHttpClient mClient = new OkHttpClient();

    public static SharedOkhttp getInstance() {
        return sInstance;
    }

    public OkHttpClient getDefaultClient() {
        return mClient;
    }
}
