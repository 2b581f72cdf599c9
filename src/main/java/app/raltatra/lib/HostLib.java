/*
 * init sets two statics that the getters return, and both read null until init runs. Keeping
 * getApplicationContext means an activity passed in is never held.
 */
package app.raltatra.lib;

import android.content.Context;

/** The host's application context and the base URL of its server, set once at start. */
public class HostLib {
    private static Context sContext;
    private static String sHost;

    public static void init(Context context, String host) {
        sContext = context.getApplicationContext();
        sHost = host;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getHost() {
        return sHost;
    }
}
