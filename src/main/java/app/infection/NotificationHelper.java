/*
 * Creates the app's two notification channels, builds notifications for them and posts them. The
 * constructor registers the channels, so a helper is ready to post once constructed. Builders are
 * returned unbuilt, letting callers add options before passing them to showNotification. The
 * channel id strings in createChannels must match those in the two builder methods; otherwise on
 * Android O and later a notification targets a channel that does not exist and is not shown.
 */
package app.infection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixlaza.totalvirusdefender.R;

public class NotificationHelper {
    /**
     * Cached on first use from whichever context is passed first, then reused for all later calls.
     */
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        createChannels(context);
    }

    /**
     * Lazily fetches the system NotificationManager so the lookup happens at most once per helper.
     */
    private NotificationManager getManager(Context context) {
        if (this.manager == null) {
            this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.manager;
    }

    public void createChannels(Context context) {
        // Channels exist only from Android O; earlier releases ignore the channel id given to
        // NotificationCompat.Builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel realTimeChannel = new NotificationChannel("com.ixlaza.totalvirusdefender.REAL_TIME_AGENT_NOTIF_ID", "Real Time Agent", NotificationManager.IMPORTANCE_DEFAULT);
            realTimeChannel.enableLights(true);
            realTimeChannel.setLightColor(Color.RED);
            realTimeChannel.setShowBadge(true);
            realTimeChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Re-creating a channel with an existing id does not reset the settings the user
            // chose, so building this helper repeatedly is harmless.
            getManager(context).createNotificationChannel(realTimeChannel);
            NotificationChannel virusChannel = new NotificationChannel("com.ixlaza.totalvirusdefender.VIRUS_DETECTION_NOTIF_ID", "Virus detection", NotificationManager.IMPORTANCE_DEFAULT);
            virusChannel.enableLights(true);
            virusChannel.setLightColor(Color.RED);
            virusChannel.setShowBadge(true);
            virusChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getManager(context).createNotificationChannel(virusChannel);
        }
    }

    /**
     * Targets the real-time agent channel and stamps the current time. The large icon is decoded
     * from the launcher mipmap on every call.
     */
    public NotificationCompat.Builder buildRealTimeNotification(Context context, String title, String message, String tickerText, PendingIntent intent) {
        return new NotificationCompat.Builder(context, "com.ixlaza.totalvirusdefender.REAL_TIME_AGENT_NOTIF_ID")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent);
    }

    /**
     * Same as the real-time builder but on the virus detection channel, and auto-cancel is
     * explicitly off, so tapping does not dismiss the notification.
     */
    public NotificationCompat.Builder buildVirusNotification(Context context, String title, String message, String tickerText, PendingIntent intent) {
        return new NotificationCompat.Builder(context, "com.ixlaza.totalvirusdefender.VIRUS_DETECTION_NOTIF_ID")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentIntent(intent);
    }

    public void showNotification(Context context, int idNotif, NotificationCompat.Builder notifBuilder) {
        // Posting again with the same id replaces the existing notification instead of adding a
        // second one.
        getManager(context).notify(idNotif, notifBuilder.build());
    }
}
