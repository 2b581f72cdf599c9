package top.drararen.shadow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import com.tencent.shadow.core.runtime.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import top.drararen.shadow.common.InstallResult;
import top.drararen.shadow.common.InstalledPlugin;

/**
 * Stand-in for the BlackShadow plugin framework (not served). It keeps a copy of each installed
 * APK and its launcher intent, and launches a plugin by starting that intent. The JVM cannot load
 * dex, so callApplication creates the plugin's Application from the host's own class path.
 */
public class BlackShadow {
    private static final BlackShadow sInstance = new BlackShadow();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static BlackShadow get() {
        return sInstance;
    }

    public static String getHostPackageName() {
        return sContext.getPackageName();
    }

    private SharedPreferences launchers() {
        return sContext.getSharedPreferences("black_shadow", Context.MODE_PRIVATE);
    }

    private File copyOf(String pluginKey) {
        return new File(sContext.getFilesDir(), "black_shadow/" + pluginKey + ".apk");
    }

    private PackageInfo packageInfo(String pluginKey) {
        return sContext.getPackageManager().getPackageArchiveInfo(copyOf(pluginKey).getPath(), 0);
    }

    public InstallResult installPlugin(String pluginKey, File apk, String[] excludes, Intent launcher) {
        File copy = copyOf(pluginKey);
        try {
            copy.getParentFile().mkdirs();
            Files.copy(apk.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return new InstallResult(false, e.toString());
        }
        if (packageInfo(pluginKey) == null) {
            copy.delete();
            return new InstallResult(false, "not an APK: " + apk);
        }
        Parcel parcel = Parcel.obtain();
        launcher.writeToParcel(parcel, 0);
        launchers().edit().putString(pluginKey, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).commit();
        parcel.recycle();
        return new InstallResult(true, pluginKey);
    }

    public InstalledPlugin getInstalledPlugin(String pluginKey) {
        String launcher = launchers().getString(pluginKey, null);
        PackageInfo info = launcher == null ? null : packageInfo(pluginKey);
        if (info == null) {
            return null;
        }
        byte[] data = Base64.decode(launcher, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return new InstalledPlugin(pluginKey, intent, info.getLongVersionCode());
    }

    public void uninstallPlugin(String pluginKey) {
        launchers().edit().remove(pluginKey).commit();
        copyOf(pluginKey).delete();
    }

    public boolean launchPlugin(String pluginKey, Intent launcher) {
        if (getInstalledPlugin(pluginKey) == null) {
            return false;
        }
        try {
            sContext.startActivity(launcher);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean callApplication(String pluginKey) {
        if (getInstalledPlugin(pluginKey) == null) {
            return false;
        }
        try {
            String className = packageInfo(pluginKey).applicationInfo.className;
            ShadowApplication application =
                    (ShadowApplication) Class.forName(className).getDeclaredConstructor().newInstance();
            application.attachBaseContext(sContext);
            application.onCreate();
            return true;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("BlackShadow", "callApplication " + pluginKey, e);
            return false;
        }
    }
}
