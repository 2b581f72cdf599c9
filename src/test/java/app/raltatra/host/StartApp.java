/*
 * A runnable walkthrough rather than a check. It launches the app, creates the proxy service if
 * the launch asked for it, waits until background work is done, and prints the log, the status
 * text, any dialog and the started plugin. It asserts nothing, so it fails only when a wait times
 * out or a call throws.
 */
package app.raltatra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import app.raltatra.proxy.ProxyService;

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
        SplashActivity activity = Launch.start();
        // Robolectric only records a service start, so the service is created here by hand with
        // the same intent, and only its onCreate runs.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            ProxyService proxy = Robolectric.buildService(ProxyService.class, service).create().get();
            System.out.println("notification: " + shadowOf(proxy).getLastForegroundNotification()
                    + " " + proxy.mNotification.extras);
        }
        Launch.awaitIdle();

        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            System.out.println("log " + log.tag + ": " + log.msg);
        }
        System.out.println("status text: " + activity.statusText.getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + " ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
        // getNextStartedActivity takes the intent off the queue; it prints null when no plugin was
        // started.
        System.out.println("started plugin: " + shadowOf(app).getNextStartedActivity());
    }
}
