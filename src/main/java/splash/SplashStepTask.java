/*
 * One Runnable that dispatches on an int code, with an argument whose class depends on that code:
 * a ConditionVariable for 3 and the SplashActivity for 4. Any other code does nothing. Case 4
 * builds and shows a dialog, so such a task has to run on the main thread.
 */
package splash;

import android.app.AlertDialog;
import android.os.ConditionVariable;

import app.raltatra.host.R;
import app.raltatra.host.SplashActivity;

import plugin.PluginInstaller;

/**
 * The launch's posted steps: 3 installs the bundled plugin and opens the ConditionVariable;
 * 4 shows on the SplashActivity that the proxy failed, with one button that ends the app.
 */
public final class SplashStepTask implements Runnable {
    public final int type;
    public final Object arg;

    public SplashStepTask(int type, Object arg) {
        this.type = type;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (type) {
            case 3:
                PluginInstaller.InstanceHolder.instance.ensureInstalled();
                ((ConditionVariable) arg).open();
                break;
            case 4:
                SplashActivity activity = (SplashActivity) arg;
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.proxy_failed)
                        .setCancelable(false)
                        .setPositiveButton(R.string.exit, new ExitOnClickListener(activity))
                        .show();
                break;
        }
    }
}
