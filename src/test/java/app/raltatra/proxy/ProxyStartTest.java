/*
 * Two Robolectric tests of the proxy start. The first launches against the stock answers-proxy
 * folder and checks the first-start status text. It then waits for the proxy and checks that both
 * loopback ports accept a connection and that WebActivity is started. Finally it builds the
 * ProxyService the launch asked for and checks its foreground notification. The second forces
 * SDK_INT to 26 and checks that the foreground notification still has a large icon.
 */
package app.raltatra.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Build;

import app.raltatra.host.Launch;
import app.raltatra.host.R;
import app.raltatra.host.SplashActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProxyStartTest {

    @Test
    public void proxyOnRunsXXNetBehindTheForegroundServiceAndLaunchGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (Launch.Server server = new Launch.Server(new File("stubs/answers-proxy"))) {
            SplashActivity activity = Launch.start();
            // A first start of this version code.
            assertEquals(app.getString(R.string.flow_proxy_first_time), activity.statusText.getText().toString());
            assertTrue(ProxyCore.get().waitProxy());
            // Opening and closing a socket is enough for the check, because the constructor throws
            // if nothing listens on that port; so both the proxy port and the XXNet port must be
            // bound.
            new Socket(InetAddress.getLoopbackAddress(), ProxyRuntime.get().getProxyPort()).close();
            new Socket(InetAddress.getLoopbackAddress(), ProxyRuntime.get().getXXNetPort()).close();
            assertEquals("app.raltatra.app.view.WebActivity",
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The service is built from the intent the launch recorded. Only onCreate runs here, so
        // the foreground notification must already be posted there.
        ProxyService service = Robolectric.buildService(ProxyService.class, shadowOf(app).getNextStartedService())
                .create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(ProxyService.CHANNEL_ID, notification.getChannelId());
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void belowApi27TheServiceStillGoesToTheForeground() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        try {
            ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
            assertTrue(shadowOf(service).getLastForegroundNotification().extras.containsKey(Notification.EXTRA_LARGE_ICON));
        } finally {
            // This runs in finally, so a failing assertion does not leave SDK_INT at 26 for later
            // tests in the same run.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
