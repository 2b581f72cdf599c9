/*
 * One Gson with default settings, shared by the classes here for every JSON read and write.
 */
package app.raltatra.lib.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson sGson = new Gson();

    public static Gson getInstance() {
        return sGson;
    }
}
