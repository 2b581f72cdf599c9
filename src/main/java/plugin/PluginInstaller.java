/*
 * Ensures the plugin keyed "app-plugin" is installed through BlackShadow, with one shared instance
 * held by InstanceHolder. When no installed plugin is found, the bundled "plugin" asset is copied
 * to app-plugin.apk in the files directory and installed with a package exclusion list and an
 * intent for the host's WebActivity. context must be set before ensureInstalled runs, since it
 * supplies both the directory and the assets.
 */
package plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.raltatra.host.HostApplication;
import app.raltatra.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import top.drararen.shadow.BlackShadow;
import top.drararen.shadow.common.InstallResult;
import top.drararen.shadow.common.InstalledPlugin;

public final class PluginInstaller {

    public Context context;
    public SharedPreferences prefs;

    public static final class InstanceHolder {

        public static final PluginInstaller instance = new PluginInstaller();
    }

    /**
     * Synchronized so concurrent callers cannot copy and install at once; returns true if already
     * installed, otherwise the install's success flag.
     */
    public final synchronized boolean ensureInstalled() {
        try {
            final String[] excludes = new String[]{"com.tencent.*", "app.raltatra.**", "okhttp3", "okhttp3.*", "okhttp3.**", "com.google.**"};
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(BlackShadow.getHostPackageName(), "app.raltatra.app.view.WebActivity");
            InstalledPlugin installedPlugin = BlackShadow.get().getInstalledPlugin("app-plugin");
            // On the host's first run the found plugin is discarded to force a reinstall.
            boolean isDeletePlugin = HostApplication.application.isFirstRun;
            if (isDeletePlugin) {
                Log.d("PluginManager", "该版本首次安装，需重新安装");
                installedPlugin = null;
            }
            if (installedPlugin == null) {
                Log.d("PluginManager", "未安装插件，开始安装...");
                File outFile = new File(context.getFilesDir(), "app-plugin.apk");
                FileUtils.writeToFile(context.getAssets().open("plugin"), outFile);
                InstallResult installResult = BlackShadow.get().installPlugin("app-plugin", outFile, excludes, intent);
                Log.d("PluginManager", "安装结果：" + installResult);
                return installResult.isSuccess();
            }
            Log.d("PluginManager", "已安装插件：" + installedPlugin);
            return true;
        } catch (IOException e) {
            throw new RuntimeException("无法初始化插件");
        }
    }
}
