/*
 * Reports two plugin application lifecycle steps, base-context attachment and creation, as named
 * events through AppLib, each sent after the parent ShadowApplication handles that step.
 */
package app.raltatra.plugin.empty;

import android.content.Context;

import app.raltatra.app.lib.AppLib;

import com.tencent.shadow.core.runtime.ShadowApplication;

public class PluginApp extends ShadowApplication {
    @Override
    public final void attachBaseContext(final Context context) {
        super.attachBaseContext(context);
        // The event is sent only after the parent call returns, with an empty payload.
        AppLib.sendEvent("plugin_empty_attach_base_context", "");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        AppLib.sendEvent("plugin_empty_on_create", "");
    }
}
