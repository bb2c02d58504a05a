/*
 * Supplies the "zalvevan_tunnel" channel at low importance with its badge turned off, and
 * notification builders bound to that channel ID where the platform has channels.
 */
package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The tunnel's notification channel and builders on it. */
public final class NotificationHelper {
    public static final String CHANNEL_ID = "zalvevan_tunnel";

    /** Nothing needs preparing before the channel is made. */
    public static void prepareChannel() {
    }

    public static NotificationChannel newChannel() {
        // IMPORTANCE_LOW shows the notification without making a sound.
        return new NotificationChannel(CHANNEL_ID, "Secure tunnel", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static Notification.Builder newBuilder(Context context) {
        // Channels exist from API 26 (O); older versions build without a channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, CHANNEL_ID);
        }
        return new Notification.Builder(context);
    }
}
