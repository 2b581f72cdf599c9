/*
 * Copies a NotificationBuilder's fields into a platform Notification.Builder at construction, so
 * later changes to the holder do not reach builder. Ongoing and auto-cancel come from bits of
 * notification.flags: flags holding only FLAG_ONGOING_EVENT give setOngoing(true) and
 * setAutoCancel(false).
 */
package notification;

import android.app.Notification;
import android.os.Bundle;

public class NotificationBuilderImpl {
    public final Notification.Builder builder;
    public final Bundle extras = new Bundle();

    public NotificationBuilderImpl(NotificationBuilder b) {
        Notification n = b.notification;
        builder = new Notification.Builder(b.context)
                .setWhen(n.when)
                .setShowWhen(b.showWhen)
                .setSmallIcon(n.icon)
                .setLargeIcon(b.largeIcon)
                .setContentTitle(b.contentTitle)
                .setContentText(b.contentText)
                .setContentIntent(b.contentIntent)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }
}
