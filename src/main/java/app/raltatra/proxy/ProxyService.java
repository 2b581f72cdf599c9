/*
 * A foreground service whose only job is to post an ongoing notification in onCreate and call
 * startForeground with it. The notification is filled through NotificationBuilder and turned into
 * a platform notification by NotificationBuilderImpl. From API 26 it is posted on a silent
 * channel, and tapping it opens an activity through the action "<package>.HostActivity". onBind
 * returns null, so the service can be started but not bound.
 */
package app.raltatra.proxy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import notification.NotificationBuilder;
import notification.NotificationBuilderImpl;

public class ProxyService extends Service {
    public static final String TAG = "ProxyService";
    public static final String CHANNEL_ID = "channel_black_ace_foreground";
    public static final int NOTIFICATION_ID = 25378;
    public Notification mNotification;

    /**
     * Builds the notification from the launcher icon and the given texts, then calls
     * startForeground with it. createChannel runs first so that the channel exists before the
     * notification is posted on it.
     */
    private void notification(final String title, final String content) {
        createChannel();
        final NotificationBuilder builder = new NotificationBuilder(this);
        final int iconResId = R.drawable.ic_launcher;
        Notification notification = builder.notification;
        notification.icon = iconResId;
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), iconResId);
        // Below API 27 the large icon is scaled down here to fit the allowed size.
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            final Resources res = builder.context.getResources();
            int width = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            int largeIconWidth = largeIcon.getWidth();
            int largeIconHeight = largeIcon.getHeight();
            if (largeIconWidth > width || largeIconHeight > height) {
                // The ratio is the smaller of the two fits, so the aspect ratio is kept. For
                // example, a 200x100 icon with a 64x64 limit gives min(0.32, 0.64) = 0.32, which
                // yields 64x32. Math.max(1, ...) guards against a zero dimension.
                final double shrinkRatio = Math.min(
                        width / (double) Math.max(1, largeIconWidth),
                        height / (double) Math.max(1, largeIconHeight));
                largeIconWidth = (int) Math.ceil(largeIconWidth * shrinkRatio);
                largeIconHeight = (int) Math.ceil(largeIconHeight * shrinkRatio);
                largeIcon = Bitmap.createScaledBitmap(largeIcon, largeIconWidth, largeIconHeight, true);
            }
        }
        builder.largeIcon = largeIcon;
        // Clearing auto-cancel and setting ongoing means tapping does not remove the notification
        // and the user cannot swipe it away.
        notification.flags = (notification.flags & ~Notification.FLAG_AUTO_CANCEL) | Notification.FLAG_ONGOING_EVENT;
        builder.showWhen = false;

        // Texts longer than 5120 characters are cut to their first 5120; null passes through
        // unchanged.
        builder.contentTitle = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title;
        builder.contentText = content != null && content.length() > 5120 ? content.subSequence(0,
                5120) : content;
        builder.contentIntent = getMainActivityPendingIntent();

        final NotificationBuilderImpl notificationBuilderImpl = new NotificationBuilderImpl(builder);

        Notification.Builder platformBuilder = notificationBuilderImpl.builder;
        // The extras are set on the platform builder only below API 24; from API 26 the
        // notification goes out on the channel that createChannel made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                platformBuilder.setExtras(notificationBuilderImpl.extras);
            }
        } else {
            platformBuilder.setChannelId(CHANNEL_ID);
        }

        mNotification = platformBuilder.build();
        // The fixed id means each call replaces the same notification rather than adding one.
        startForeground(NOTIFICATION_ID, mNotification);
    }

    /**
     * Channels exist only from API 26, so on older versions this does nothing. The channel has
     * lights, vibration and sound all disabled, so posting on it is silent.
     */
    private void createChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "RaltaTra Proxy", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("VPN");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * The implicit intent resolves by action name. NEW_TASK is needed because the activity is
     * launched from outside any activity. With request code 0 and UPDATE_CURRENT, an existing
     * PendingIntent of this kind is reused with its extras replaced.
     */
    private PendingIntent getMainActivityPendingIntent() {
        Intent notificationIntent = new Intent(getPackageName() + ".HostActivity");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returning null means clients cannot bind; the service runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification(getString(R.string.notification_title), getString(R.string.notification_msg));
        Log.d(TAG, "onCreate: ProxyService");
    }
}
