/*
 * A mutable holder: callers set its public fields. The embedded Notification carries icon, flags
 * and time, and the constructor sets the time to now, so showWhen shows the creation time unless
 * it is changed.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/** What a notification is to show; NotificationBuilderImpl turns it into a Notification.Builder. */
public class NotificationBuilder {
    public final Context context;
    public final Notification notification = new Notification();
    public Bitmap largeIcon;
    public boolean showWhen = true;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context) {
        this.context = context;
        notification.when = System.currentTimeMillis();
    }
}
