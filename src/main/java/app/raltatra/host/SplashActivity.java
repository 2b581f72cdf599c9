/*
 * When created, the activity puts two jobs on the shared executor. The first fetches both
 * configurations one after the other and may then start the proxy service. The second, a
 * SplashLaunchTask given this activity and the start time, runs the launch and can wait on the
 * latch for the first job to finish its requests. The handler targets the main looper, so work
 * those threads post to it can touch views such as statusText.
 */
package app.raltatra.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.raltatra.lib.AppConfig;
import app.raltatra.lib.HostLib;
import app.raltatra.lib.http.AceOkHttp;
import app.raltatra.proxy.ProxyCore;
import app.raltatra.proxy.ProxyService;

import java.util.concurrent.CountDownLatch;

import splash.BaseConfigCallback;
import splash.InternalConfigCallback;
import splash.SplashLaunchTask;

/** The launcher: fetches the configuration, starts the proxy when asked for and launches the plugin. */
public class SplashActivity extends Activity {
    // Counted down once both configurations were requested.
    public final CountDownLatch latch = new CountDownLatch(1);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        statusText = findViewById(R.id.status_text);
        // Both jobs run on pool threads because AceOkHttp.get blocks on the network.
        HostApplication.application.executor.execute(this::requestConfig);
        HostApplication.application.executor.execute(new SplashLaunchTask(this, System.currentTimeMillis()));
    }

    private void requestConfig() {
        // Each get returns only after its callback has handled the answer or the failure, so the
        // two requests run in sequence and both are finished when the latch opens.
        AceOkHttp.getInstance().get(HostLib.getHost() + "/a/c", new BaseConfigCallback());
        AceOkHttp.getInstance().get(HostLib.getHost() + "/a/i", new InternalConfigCallback());
        // A network error or an unreadable answer still reaches this line, because get returns
        // null instead of throwing.
        latch.countDown();
        // The flag is read from storage after both requests, so it sees whatever the config
        // callback stored; if nothing was ever stored, it is false.
        if (AppConfig.getInstance().isProxy()) {
            startService(new Intent(this, ProxyService.class));
        }
        ProxyCore.get().init(getApplicationContext());
    }
}
