package app.raltatra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import app.raltatra.lib.http.SharedOkhttp;
import app.raltatra.proxy.ProxyService;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * README's start, not a test: runs the app against the server stand-in and prints what it shows.
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The installer's part on a device: the native libraries' folder.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/lib").getAbsolutePath();
        SplashActivity activity = Launch.start();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            ProxyService proxy = Robolectric.buildService(ProxyService.class, service).create().get();
            System.out.println("notification: " + shadowOf(proxy).getLastForegroundNotification()
                    + " " + proxy.mNotification.extras);
        }
        ThreadPoolExecutor executor = (ThreadPoolExecutor) HostApplication.application.executor;
        Launch.loopUntil(() -> executor.getActiveCount() == 0
                && SharedOkhttp.getInstance().getDefaultClient().dispatcher().runningCallsCount() == 0, 60_000);

        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            System.out.println("log " + log.tag + ": " + log.msg);
        }
        System.out.println("status text: " + activity.statusText.getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + " ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
        System.out.println("started plugin: " + shadowOf(app).getNextStartedActivity());
    }
}
