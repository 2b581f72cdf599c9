/*
 * Drives the splash start-up sequence: it waits on the activity's latch, runs the
 * plugin-initialisation step and blocks for it, starts the proxy when configured, then launches
 * the main plugin. If that launch fails, the failed plugin version is flagged in the installer's
 * preferences and the bundled "app-plugin" is reinstalled and launched instead. A PluginCallTask
 * is queued on the shared executor at the end.
 */
package splash;

import android.os.ConditionVariable;
import android.util.Log;

import app.raltatra.host.HostApplication;
import app.raltatra.host.R;
import app.raltatra.host.SplashActivity;
import app.raltatra.lib.AppConfig;
import app.raltatra.lib.InternalConfig;
import app.raltatra.lib.bean.PluginBean;
import app.raltatra.proxy.ProxyCore;

import java.util.List;
import java.util.concurrent.TimeUnit;

import plugin.PluginCallTask;
import plugin.PluginInstaller;
import top.drararen.shadow.BlackShadow;
import top.drararen.shadow.common.InstalledPlugin;

public final class SplashLaunchTask implements Runnable {
    public final SplashActivity activity;
    public final long startTime;

    public SplashLaunchTask(SplashActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        try {
            // The wait lasts at most 7 seconds, and its timeout result is ignored, so start-up
            // continues even if the latch never reaches zero.
            activity.latch.await(7, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Elapsed time is measured from the startTime given by the activity, so it includes any
        // time before this task began.
        Log.d("SplashActivity", "等待时间: " + (System.currentTimeMillis() - startTime) + "ms");
        Log.d("SplashActivity", "getAppId: " + AppConfig.getInstance().getAppId());
        Log.d("SplashActivity", "getWebUrl: " + AppConfig.getInstance().getWebUrl());
        Log.d("SplashActivity", "getInjectJs: " + InternalConfig.getInstance().getInjectJs());
        Log.d("SplashActivity", "getPlugins: " + InternalConfig.getInstance().getPlugins());

        //初始化插件
        ConditionVariable conditionVariable = new ConditionVariable();
        HostApplication.application.executor.execute(new SplashStepTask(3, conditionVariable));
        //阻塞等待插件装载完毕
        boolean result = conditionVariable.block(4000);
        // result is false if the 4000 ms wait timed out; it is only logged, and the launch
        // proceeds either way.
        Log.d("SplashActivity", "初始化插件结果: " + result);
        //代理启动
        if (AppConfig.getInstance().isProxy()) {
            // The upgrade check runs on the executor and is not awaited.
            HostApplication.application.executor.execute(new CheckUpgradeTask());
            //启动代理
            activity.handler.post(new SetStatusTextTask(activity, HostApplication.application.isFirstRun ? R.string.flow_proxy_first_time : R.string.flow_proxy));
            // If waitProxy() fails, step 4 is posted to the activity's handler and no plugin is
            // launched.
            if (!ProxyCore.get().waitProxy()) {
                activity.handler.post(new SplashStepTask(4, activity));
                return;
            }
        }
        //启动插件
        PluginInstaller installer = PluginInstaller.InstanceHolder.instance;
        InstalledPlugin mainPlugin;
        synchronized (installer) {
            // pick the first installed main plugin, otherwise the bundled one
            List<PluginBean> plugins = InternalConfig.getInstance().getPlugins();
            // This bundled key is kept when the list is empty or holds no installed main plugin;
            // for example, [A main but not installed, B main and installed] selects B.
            String pluginKey = "app-plugin";
            if (plugins != null && !plugins.isEmpty()) {
                for (PluginBean bean : plugins) {
                    if (bean.isMain() && BlackShadow.get().getInstalledPlugin(bean.getPluginKey()) != null) {
                        pluginKey = bean.getPluginKey();
                        break;
                    }
                }
            }
            // mainPlugin can still be null here; the resulting exception in the try block leads
            // into the recovery branch.
            mainPlugin = BlackShadow.get().getInstalledPlugin(pluginKey);
        }
        try {
            Log.d("PluginManager", "mainPlugin: " + mainPlugin);
            // A false return is turned into an exception so both kinds of failure share one
            // recovery path.
            if (!BlackShadow.get().launchPlugin(mainPlugin.pluginKey, mainPlugin.launcher)) {
                throw new RuntimeException("launchMain failed.");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("PluginManager", "launchMain failed, recovery local version.");
            // flag the plugin version that failed to launch
            if (mainPlugin != null) {
                // The entry for key k and version v is "k_v" set to true.
                installer.prefs.edit().putBoolean(mainPlugin.pluginKey + "_" + mainPlugin.version, true).apply();
            }
            // reinstall the bundled plugin and launch it instead
            BlackShadow.get().uninstallPlugin("app-plugin");
            installer.ensureInstalled();
            InstalledPlugin localPlugin = BlackShadow.get().getInstalledPlugin("app-plugin");
            if (localPlugin == null) {
                // If recovery yields no plugin, this exception escapes run().
                throw new RuntimeException("launchMain failed.  impotent.....");
            }
            Log.d("PluginManager", "mainPlugin: " + localPlugin);
            // The result of this second launch is only logged; a false return does not throw.
            Log.d("PluginManager",
                    "launch: " + BlackShadow.get().launchPlugin(localPlugin.pluginKey, localPlugin.launcher));
        }
        // Reached after either launch path, but not when the proxy wait failed or recovery threw.
        HostApplication.application.executor.execute(new PluginCallTask());
    }
}
