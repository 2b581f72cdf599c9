/*
 * Walks the plugin list from InternalConfig and, for each plugin flagged isCallApplication, asks
 * BlackShadow to call its application by key.
 */
package plugin;

import android.util.Log;

import app.raltatra.lib.InternalConfig;
import app.raltatra.lib.bean.PluginBean;

import java.util.List;

import top.drararen.shadow.BlackShadow;

public final class PluginCallTask implements Runnable {

    @Override
    public final void run() {
        List<PluginBean> plugins = InternalConfig.getInstance().getPlugins();
        // A null or empty list makes run a no-op.
        if (plugins != null && !plugins.isEmpty()) {
            for (final PluginBean pb : plugins) {
                if (pb.isCallApplication()) {
                    final boolean success = BlackShadow.get().callApplication(pb.getPluginKey());
                    // A failed call is only logged, so the loop still tries the remaining plugins.
                    if (!success) {
                        Log.d("PluginManager", "callApplication failed: " + pb.getPluginKey());
                    }
                }
            }
        }
    }
}
