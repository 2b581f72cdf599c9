/*
 * Dialog button listener that finishes the splash activity and then ends the whole process.
 */
package splash;

import android.content.DialogInterface;

import app.raltatra.host.SplashActivity;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public ExitOnClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        // Exit status 0 terminates the entire process, not just this activity.
        System.exit(0);
    }
}
