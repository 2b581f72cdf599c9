/*
 * Runs a launch against a local answer server whose a/n answer has status 0. It checks that the
 * result is a showing dialog with the proxy-failed message and an exit button, and that no
 * activity was started.
 */
package app.raltatra.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import app.raltatra.host.Launch;
import app.raltatra.host.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProxyLoginRefusedTest {

    @Test
    public void refusedLoginDataShowsTheExitDialogAndLaunchesNoPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File answers = Launch.answers("answers-proxy");
        // The answer is overwritten before the server is opened on the folder, so the launch is
        // served this refusal.
        Files.writeString(new File(answers, "a/n").toPath(), "{\"status\":0,\"message\":\"refused\"}");
        try (Launch.Server server = new Launch.Server(answers)) {
            Launch.start();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.proxy_failed), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Null means the launch started no activity after the refusal, so no plugin was launched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
