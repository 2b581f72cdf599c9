/*
 * Holds the process-wide proxy settings: app paths, the device locale string and two local ports.
 * init fills them from a Context, so the getters return null or 0 until it has run. A
 * multi-process MMKV store keeps the chosen ports and the installed Python version. The two
 * version lookups read those version strings and return an empty string when reading fails.
 */
package app.raltatra.proxy;

import android.content.Context;
import android.os.Build;

import app.raltatra.lib.utils.FileUtils;
import app.raltatra.proxy.utils.SysFreePort;

import com.tencent.mmkv.MMKV;

import java.io.File;

public class ProxyRuntime {
    private static final ProxyRuntime sInstance;
    /**
     * Multi-process mode lets other processes of the app read the ports and version written here.
     */
    private static final MMKV mmkv;
    private String mRunningPath;
    private String mLang;
    private String mLibPath;
    private String mPythonUpgradePath;
    private String mXXNetUpgradePath;
    private int mProxyPort;
    private int mXXNetPort;

    static {
        sInstance = new ProxyRuntime();
        mmkv = MMKV.mmkvWithID("ace_proxy", MMKV.MULTI_PROCESS_MODE);
    }

    public static ProxyRuntime get() {
        return sInstance;
    }

    private String getLibraryDirectory(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The bundled asset proxy_version is the default until savePythonVersion records a downloaded
     * kernel version. Any error gives an empty string, which ProxyUtils.upgrade compares as
     * different from a non-empty remote version.
     */
    public String getInstalledPythonVersion(Context context) {
        try {
            String fallback = FileUtils.readToString(context.getAssets().open("proxy_version"));
            return mmkv.decodeString("pythonVersion", fallback);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads version.txt from the unpacked XX-Net code, so it returns an empty string before the
     * first unpack or after init has wiped xxnet/code.
     */
    public String getInstalledXXVersion() {
        try {
            File versionFile = new File(getRunningPath(), "xxnet/code/default/version.txt");
            return FileUtils.readToString(versionFile.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getLang() {
        return mLang;
    }

    public String getLibPath() {
        return mLibPath;
    }

    public int getProxyPort() {
        return mProxyPort;
    }

    public String getPythonUpgradePath() {
        return mPythonUpgradePath;
    }

    public String getRunningPath() {
        return mRunningPath;
    }

    public int getXXNetPort() {
        return mXXNetPort;
    }

    public String getXXNetUpgradePath() {
        return mXXNetUpgradePath;
    }

    /**
     * ProxyCore.init calls this before anything else reads the paths or ports.
     */
    public void init(Context context) {
        mLibPath = getLibraryDirectory(context);
        mRunningPath = new File(context.getFilesDir(), "proxy").getAbsolutePath();
        // From API 24 the first entry of the locale list is used; earlier versions use the single
        // locale field. Either way toString gives a form such as en_US, which becomes LANG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLang = context.getResources().getConfiguration().getLocales().get(0).toString();
        } else {
            mLang = context.getResources().getConfiguration().locale.toString();
        }

        mPythonUpgradePath = new File(context.getFilesDir(), "python_upgrade").getAbsolutePath();
        mXXNetUpgradePath = new File(context.getFilesDir(), "xx_upgrade").getAbsolutePath();

        // SysFreePort returns -1 when it cannot supply a port, and the fixed ports 8086 and 8085
        // are used then. A new pair is chosen on each init.
        mProxyPort = SysFreePort.custom().getPortAndFree();
        mXXNetPort = SysFreePort.custom().getPortAndFree();
        if (mProxyPort == -1) {
            mProxyPort = 8086;
        }
        if (mXXNetPort == -1) {
            mXXNetPort = 8085;
        }
        // Stored under the same names as the fields, in the shared multi-process store.
        mmkv.encode("mProxyPort", mProxyPort);
        mmkv.encode("mXXNetPort", mXXNetPort);
    }

    public void savePythonVersion(String version) {
        mmkv.encode("pythonVersion", version);
    }


}
