/*
 * Runnable that sets the splash activity's status label to a string resource.
 */
package splash;

import android.widget.TextView;

import app.raltatra.host.SplashActivity;

public final class SetStatusTextTask implements Runnable {
    public final SplashActivity activity;
    public final int textResId;

    public SetStatusTextTask(SplashActivity activity, int textResId) {
        this.activity = activity;
        this.textResId = textResId;
    }

    @Override
    public void run() {
        TextView statusText = activity.statusText;
        // statusText can be null, in which case the update is silently skipped instead of
        // throwing.
        if (statusText != null) {
            statusText.setText(textResId);
        }
    }
}
