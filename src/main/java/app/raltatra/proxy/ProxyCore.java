/*
 * Starts a bundled Python proxy (the launcher script start.py under the running path) on a
 * background thread, then logs it into its tunnel, and lets callers block until that attempt ends.
 * On its first call in proxy mode, init prepares runtime paths and ports, unpacks the environment
 * through ProxyUtils, and launches Python through a shell script after changedPort writes the
 * chosen ports into the launcher config. On the calling thread, requestProxy fetches login data
 * from the host, waits for both local ports to accept connections, posts the data to the local
 * jwt_login endpoint and records whether it succeeded. mLock is opened when that attempt ends, or
 * at once when init does nothing, so waitProxy can return the success flag.
 */
package app.raltatra.proxy;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import app.raltatra.lib.AppConfig;
import app.raltatra.lib.HostLib;
import app.raltatra.lib.http.AceOkHttp;
import app.raltatra.lib.http.SharedOkhttp;
import app.raltatra.lib.utils.FileUtils;
import app.raltatra.proxy.utils.CloseUtils;
import app.raltatra.proxy.utils.ShellUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ProxyCore {

    public final static String TAG = "ProxyCore";
    private static final ProxyCore sInstance;

    /**
     * Once opened it stays open, so every later waitProxy call returns at once with the stored
     * result.
     */
    private final ConditionVariable mLock;
    /**
     * getAndSet lets only the first init call in proxy mode do the startup; any later call only
     * opens mLock.
     */
    private final AtomicBoolean isInit;
    /**
     * Set only when jwt_login answers with res equal to "success"; a timeout or any failed step
     * leaves it false.
     */
    private final AtomicBoolean isLoadSuccess;

    static {
        sInstance = new ProxyCore();
    }

    public ProxyCore() {
        mLock = new ConditionVariable();
        isInit = new AtomicBoolean(false);
        isLoadSuccess = new AtomicBoolean(false);
    }

    /**
     * Rewrites both config files on each start because ProxyRuntime picks new ports on each init;
     * a control port of 40123, for example, gives the file content {"control_port":40123}.
     * startPython calls it first so that Python reads the current ports.
     */
    private void changedPort() throws IOException {
        File config = new File(ProxyRuntime.get().getRunningPath(), "/xxnet/data/launcher/config.json");
        config.getParentFile().mkdirs();
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        byte[] data = String.format(Locale.ENGLISH, "{\"control_port\":%d}\n", ProxyRuntime.get().getXXNetPort()).getBytes();
        FileUtils.writeToFile(data, config);

        File proxy = new File(ProxyRuntime.get().getRunningPath(), "/xxnet/data/smart_router/config.json");
        proxy.getParentFile().mkdirs();
        data = String.format(Locale.ENGLISH, "{\"proxy_port\":%d}\n", ProxyRuntime.get().getProxyPort()).getBytes();
        FileUtils.writeToFile(data, proxy);
    }

    public static ProxyCore get() {
        return sInstance;
    }

    /**
     * Runs on Python-Thread; any failure, including a failed config write, is swallowed, so it
     * shows only as waitProxyStarted never seeing the ports open.
     */
    private void startPython() {
        try {
            changedPort();
            String nativeLibrary = ProxyRuntime.get().getLibPath();
            String runningPath = ProxyRuntime.get().getRunningPath();
            String pythonLibPath = runningPath + "/python/lib";
            String cmd = "export LANG=" + ProxyRuntime.get().getLang() + " \n";
            cmd += "export CRYPTOGRAPHY_OPENSSL_NO_LEGACY=1\n";
            // Puts python/lib ahead of the inherited search path so the interpreter loads the
            // shared libraries that were unpacked beside it.
            cmd += "export LD_LIBRARY_PATH=" + pythonLibPath + ":$LD_LIBRARY_PATH\n";
            cmd += "export PYTHONHOME=" + runningPath + "/python\n";
            // The interpreter is run from the app's native library directory; 2>&1 merges stderr
            // into the command's output.
            cmd += nativeLibrary + "/libpython3_exec.so " + runningPath + "/xxnet/code/default/launcher/start.py  2>&1 ";
            ShellUtils.exec(cmd);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends a synchronous POST through the shared OkHttp client and returns the body text, or null
     * when the call throws IOException.
     */
    private String postJson(String url, String json) {
        Request.Builder builder = new Request.Builder();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = builder.url(url).post(body).build();
        Call call = SharedOkhttp.getInstance().getDefaultClient().newCall(request);
        try (Response response = call.execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void requestProxy() {
        try {
            String url = HostLib.getHost() + "/a/n";
            // A null response returns early, but the finally block still opens mLock and leaves
            // isLoadSuccess false.
            String resp = AceOkHttp.getInstance().get(url, null);
            if (resp == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(resp);
            // optInt yields 0 when status is missing as well, so a reply without that key is also
            // treated as a refusal.
            if (jsonObject.optInt("status") == 0) {
                Log.d(TAG, "requestProxy status == 0: " + jsonObject.optString("message"));
                return;
            }
            // The login endpoint is served on the control port, so posting before both ports are
            // up would fail.
            waitProxyStarted();
            JSONObject jsonData = jsonObject.getJSONObject("result");
            // The "result" object from the host is forwarded unchanged as the login body.
            String body = postJson("http://localhost:" + ProxyRuntime.get().getXXNetPort() + "/module/x_tunnel/control/jwt_login", jsonData.toString());
            Log.d(TAG, "jwt_login: " + body);

            if (!TextUtils.isEmpty(body)) {
                String res = new JSONObject(body).optString("res");
                if (Objects.equals(res, "success")) {
                    isLoadSuccess.set(true);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            // Opening the lock here, on both the early returns and the exceptions, releases any
            // thread waiting in waitProxy.
            mLock.open();
        }
    }

    // Blocks until both the proxy port and the XX-Net control port accept connections.
    private void waitProxyStarted() {
        // Each pass tries the proxy port first and then the control port, each with a 5 s connect
        // timeout; any failure sleeps 700 ms and restarts both checks, with no limit on the number
        // of passes.
        while (true) {
            SocketChannel channel = null;
            try {
                InetSocketAddress addr = new InetSocketAddress("127.0.0.1", ProxyRuntime.get().getProxyPort());
                channel = SocketChannel.open();

                channel.socket().connect(addr, 5000);
                // The channel is closed right after connecting because only reachability is being
                // tested.
                CloseUtils.close(channel);

                addr = new InetSocketAddress("127.0.0.1", ProxyRuntime.get().getXXNetPort());
                channel = SocketChannel.open();
                channel.socket().connect(addr, 5000);
                CloseUtils.close(channel);

                Log.d(TAG, "waiting xxnet success");
                break;
            } catch (Throwable ignored) {
                CloseUtils.close(channel);
                Log.d(TAG, "waiting xxnet start");
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * The downloaded packages are only unpacked on a later init, after upgrade has deleted the
     * version marker that ProxyUtils.init checks.
     */
    public void checkUpgrade() {

        ProxyUtils.get().upgrade();
    }

    /**
     * Order matters: ProxyRuntime.init sets the paths and ports that ProxyUtils.init, ShellUtils
     * and the Python thread all read. requestProxy then runs on the caller's thread and can block
     * there until both ports open.
     */
    public void init(Context context) {
        if (AppConfig.getInstance().isProxy() && !isInit.getAndSet(true)) {
            ProxyRuntime.get().init(context);
            ProxyUtils.get().init();
            ShellUtils.init(ProxyRuntime.get().getRunningPath());

            Thread thd = new Thread(this::startPython);
            thd.setName("Python-Thread");
            thd.start();

            requestProxy();
        } else {
            mLock.open();
        }
    }

    /**
     * Blocks for at most 50 s; it returns false on a timeout as well as on a failed login.
     */
    public boolean waitProxy() {
        mLock.block(50000);
        return isLoadSuccess.get();
    }

}
