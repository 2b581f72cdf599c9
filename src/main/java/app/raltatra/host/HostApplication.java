/*
 * Runs once per process, before any activity. It initializes MMKV, which AppConfig and
 * InternalConfig need before they first open their stores, then stores the host URL and
 * initializes BlackShadow. It detects a first run by comparing the stored version code with the
 * installed one, and finally gives the plugin installer singleton its context and preferences.
 * Other classes reach the shared executor through the static application field.
 */
package app.raltatra.host;

import android.app.Application;
import android.content.SharedPreferences;

import app.raltatra.lib.HostLib;
import app.raltatra.lib.utils.AndroidUtils;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import plugin.PluginInstaller;
import top.drararen.shadow.BlackShadow;

public class HostApplication extends Application {
    public static HostApplication application;

    // Unbounded: SplashLaunchTask blocks on work it hands to this same pool.
    public final ExecutorService executor = Executors.newCachedThreadPool();
    // True on the first start of this version code.
    public boolean isFirstRun;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        MMKV.initialize(this);
        HostLib.init(this, getString(R.string.host));
        BlackShadow.init(this);

        SharedPreferences host = getSharedPreferences("host", MODE_PRIVATE);
        long versionCode = AndroidUtils.getSelfVersionCode(this);
        // A missing key reads as -1, so a fresh install counts as a first run. An upgrade also
        // counts: stored 41 and installed 42 gives true.
        isFirstRun = host.getLong("versionCode", -1) != versionCode;
        // isFirstRun was computed before this write, so the current start keeps its answer while
        // later starts of the same version read false.
        host.edit().putLong("versionCode", versionCode).apply();

        PluginInstaller.InstanceHolder.instance.context = this;
        PluginInstaller.InstanceHolder.instance.prefs = getSharedPreferences("plugin", MODE_PRIVATE);
    }
}
