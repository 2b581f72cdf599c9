package top.drararen.shadow.common;

import android.content.Intent;

/** Stand-in for the plugin framework's record of an installed plugin. */
public class InstalledPlugin {
    public final String pluginKey;
    public final Intent launcher;
    public final long version;

    public InstalledPlugin(String pluginKey, Intent launcher, long version) {
        this.pluginKey = pluginKey;
        this.launcher = launcher;
        this.version = version;
    }

    @Override
    public String toString() {
        return "InstalledPlugin{" + pluginKey + ", version " + version + ", " + launcher + "}";
    }
}
