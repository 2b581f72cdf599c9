/*
 * Installs and upgrades two tar.gz bundles under the running path: the Python runtime (proxy.bin)
 * and the XX-Net code (xx.bin). init looks for a Version_<versionCode> marker file; when the
 * marker is missing, it wipes the unpacked python and xxnet/code trees, then prepares each bundle,
 * skipping any whose key file already exists. The marker is created only after both bundles are in
 * place. upgrade downloads newer bundles to the upgrade paths and deletes the marker. getAssets
 * prefers those downloads over the bundled assets, and each download is deleted once it has been
 * unpacked. All paths come from ProxyRuntime, so ProxyRuntime.init must run first.
 */
package app.raltatra.proxy;

import android.util.Log;

import app.raltatra.lib.HostLib;
import app.raltatra.lib.InternalConfig;
import app.raltatra.lib.bean.PythonBean;
import app.raltatra.lib.bean.PythonKernelBean;
import app.raltatra.lib.utils.AndroidUtils;
import app.raltatra.lib.utils.DownloadUtils;
import app.raltatra.lib.utils.FileUtils;
import app.raltatra.proxy.utils.CloseUtils;
import app.raltatra.proxy.utils.GZipUtils;
import app.raltatra.proxy.utils.TarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class ProxyUtils {
    public static final String PROXY = "proxy.bin";
    public static final String XX = "xx.bin";
    public static final String TAG = "ProxyUtils";
    private static final ProxyUtils sInstance = new ProxyUtils();

    /**
     * Copies the stream to a temporary .tar.gz named from the stream's hashCode, gunzips it into a
     * sibling file ending .tar.gz.tar, then untars that into dst. The .tar is deleted right after
     * extraction and the .tar.gz at the end. It returns false if the copy or either extraction
     * step fails.
     */
    private boolean unzipRawFile(InputStream in, String dst) {
        final String tempPath = ProxyRuntime.get().getRunningPath() + "/tmp-" + in.hashCode() + ".tar.gz";
        if (!prepareRawFile(in, tempPath)) {
            return false;
        }

        final String tarName = tempPath + ".tar";
        try {
            GZipUtils.decompress(tempPath, tarName);
            TarUtils.dearchive(tarName, dst);
            new File(tarName).delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // FileUtils.deleteDir is given a plain file path here.
        FileUtils.deleteDir(tempPath);
        return true;
    }

    public void init() {
        String runningPath = ProxyRuntime.get().getRunningPath();
        long selfVersionCode = AndroidUtils.getSelfVersionCode(HostLib.getContext());
        File versionFile = new File(runningPath, "Version_" + selfVersionCode);
        // The marker is missing on first run, after an app update changes the version code, or
        // after upgrade has deleted it. Only the code trees are removed, so xxnet/data, which
        // holds the port configs, is kept.
        if (!versionFile.exists()) {
            FileUtils.deleteDir(new File(runningPath, "python"));
            FileUtils.deleteDir(new File(runningPath, "xxnet/code"));
            Log.d(TAG, "removed running environment.");
        }
        // XX-Net is prepared only if Python succeeded, and the marker is created only if both
        // succeeded, so a partial install is wiped and retried on the next init.
        if (!preparePython()) {
            Log.e(TAG, "prepare python fail.");
        } else if (prepareXXnet()) {
            try {
                versionFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "create version file fail");
            }
        } else {
            Log.e(TAG, "prepare XX-Net fail.");
        }
    }

    /**
     * Compares each remote version with the installed one: XX-Net uses version.txt and the Python
     * kernel uses the stored version. A differing bundle is downloaded with an MD5 check to its
     * upgrade path. Nothing is unpacked here; a successful download only sets needRemoveDir.
     */
    public void upgrade() {
        boolean needRemoveDir = false;
        {
            PythonBean pythonBean = InternalConfig.getInstance().getPythonBean();
            if (pythonBean != null) {
                Log.d(TAG, "Python XXNet有更新，版本号为：" + pythonBean.getVersion());
                String newVersion = pythonBean.getVersion();
                String oldVersion = ProxyRuntime.get().getInstalledXXVersion();
                if (Objects.equals(newVersion, oldVersion)) {

                    Log.d(TAG, "Python XXNet版本号相同，无需更新");
                } else {
                    Log.d(TAG, "Python XXNet版本号不同，开始更新: " + ProxyRuntime.get().getInstalledXXVersion() + ", new: " + pythonBean.getVersion());
                    // This code treats a null result as a failed download and any non-null result
                    // as success.
                    String download = DownloadUtils.downloadFile(pythonBean.getUrls().toArray(new String[0]), ProxyRuntime.get().getXXNetUpgradePath(), pythonBean.getMd5());
                    Log.d(TAG, "更新Python XXNet结果: " + download);
                    if (download != null) {
                        needRemoveDir = true;
                    } else {
                        Log.d(TAG, "更新Python XXNet失败");
                    }
                }
            } else {
                Log.d(TAG, "Python XXNet版本无需更新");
            }
        }

        {
            PythonKernelBean pythonKernelBean = InternalConfig.getInstance().getPythonKernelBean();
            if (pythonKernelBean != null) {
                Log.d(TAG, "Python内核有更新，版本号为：" + pythonKernelBean.getVersion());
                String newVersion = pythonKernelBean.getVersion();
                String oldVersion = ProxyRuntime.get().getInstalledPythonVersion(HostLib.getContext());
                if (Objects.equals(newVersion, oldVersion)) {
                    Log.d(TAG, "Python内核版本号相同，无需更新");
                } else {
                    Log.d(TAG, "Python内核版本号不同，开始更新: " + ProxyRuntime.get().getInstalledPythonVersion(HostLib.getContext()) + ", new: "
                            + pythonKernelBean.getVersion());
                    String download = DownloadUtils.downloadFile(pythonKernelBean.getUrls().toArray(new String[0]), ProxyRuntime.get().getPythonUpgradePath(), pythonKernelBean.getMd5());
                    Log.d(TAG, "更新Python内核结果: " + download);
                    if (download != null) {
                        // The kernel version is saved as soon as the download succeeds, before the
                        // package is unpacked.
                        ProxyRuntime.get().savePythonVersion(pythonKernelBean.getVersion());
                        needRemoveDir = true;
                    } else {
                        Log.d(TAG, "更新Python内核失败");
                    }
                }
            } else {
                Log.d(TAG, "Python内核版本无需更新");
            }
        }

        // Deleting the marker makes the next init wipe both code trees and re-extract them, and
        // getAssets then picks up the downloaded bundles.
        if (needRemoveDir) {
            long selfVersionCode = AndroidUtils.getSelfVersionCode(HostLib.getContext());
            FileUtils.deleteDir(new File(ProxyRuntime.get().getRunningPath(), "Version_" + selfVersionCode));
        }
    }

    public static ProxyUtils get() {
        return sInstance;
    }

    /**
     * For the two known names, a downloaded upgrade file wins if it exists; otherwise the bundled
     * asset of that name is opened. IOException is rethrown unchecked, so it propagates out of
     * init. The caller owns the stream, and prepareRawFile closes it.
     */
    private InputStream getAssets(String name) {
        try {
            if (Objects.equals(name, XX)) {

                File file = new File(ProxyRuntime.get().getXXNetUpgradePath());
                if (file.exists()) {
                    Log.d(TAG, "getAssets返回更新包xxnet: " + file.getAbsolutePath());
                    return new FileInputStream(file);
                }
            } else if (Objects.equals(name, PROXY)) {
                File file = new File(ProxyRuntime.get().getPythonUpgradePath());
                if (file.exists()) {
                    Log.d(TAG, "getAssets返回更新包python: " + file.getAbsolutePath());
                    return new FileInputStream(file);
                }
            }
            Log.d(TAG, "getAssets返回默认版本");
            return HostLib.getContext().getAssets().open(name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The presence of python/bin/python3 counts as installed. After unpacking, every file in
     * python/bin is made executable for all users, not only the owner. A null listing counts as
     * failure.
     */
    private boolean preparePython() {
        String runningPath = ProxyRuntime.get().getRunningPath();
        File python = new File(runningPath, "python/bin/python3");
        if (python.exists()) {
            return true;
        }
        if (!unzipRawFile(getAssets(PROXY), runningPath)) {
            Log.e(TAG, "prepare python fail");
            return false;
        }
        File[] listFiles = new File(runningPath, "python/bin").listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                file.setExecutable(true, false);
            }
        } else {
            Log.e(TAG, "fail to list python/bin");
            return false;
        }

        Log.d(TAG, "prepare Python env success");
        // The downloaded package is removed once it has been extracted, so later extractions fall
        // back to the bundled asset.
        FileUtils.deleteDir(ProxyRuntime.get().getPythonUpgradePath());

        return true;
    }

    /**
     * An existing file at path is taken as a finished copy. Missing parent directories are
     * created, then the stream is copied in 512 KiB chunks until read returns -1. The finally
     * block closes the input stream whether the copy succeeds or fails.
     */
    private boolean prepareRawFile(InputStream in, String path) {
        if (new File(path).exists()) {
            return true;
        }
        File parent = new File(path).getParentFile();
        if (!parent.isDirectory()) {
            if (!parent.mkdirs()) {
                return false;
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buf = new byte[512 * 1024];
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy would otherwise count as done on the next call.
            CloseUtils.close(out);
            new File(path).delete();
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The presence of start.py counts as installed, the same file that ProxyCore launches. A
     * successful unpack deletes the downloaded XX-Net package.
     */
    private boolean prepareXXnet() {
        String runningPath = ProxyRuntime.get().getRunningPath();
        File file = new File(runningPath, "/xxnet/code/default/launcher/start.py");
        if (file.exists()) {
            return true;
        }
        if (!unzipRawFile(getAssets(XX), runningPath)) {
            Log.e(TAG, "prepare XX-Net fail");
            return false;
        }
        Log.d(TAG, "prepare XX-Net python code success");
        FileUtils.deleteDir(ProxyRuntime.get().getXXNetUpgradePath());
        return true;
    }
}
