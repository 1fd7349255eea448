package app.infection;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixlaza.totalvirusdefender.R;

public class NotificationHelper {
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        createChannels(context);
    }

    private NotificationManager getManager(Context context) {
        if (this.manager == null) {
            this.manager = (NotificationManager) context.getSystemService("notification");
        }
        return this.manager;
    }

    public void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel androidChannel1 = new NotificationChannel("com.ixlaza.totalvirusdefender.REAL_TIME_AGENT_NOTIF_ID", "Real Time Agent", 3);
            androidChannel1.enableLights(true);
            androidChannel1.setLightColor(-65536);
            androidChannel1.setShowBadge(true);
            androidChannel1.setLockscreenVisibility(1);
            getManager(context).createNotificationChannel(androidChannel1);
            NotificationChannel androidChannel2 = new NotificationChannel("com.ixlaza.totalvirusdefender.VIRUS_DETECTION_NOTIF_ID", "Virus detection", 3);
            androidChannel2.enableLights(true);
            androidChannel2.setLightColor(-65536);
            androidChannel2.setShowBadge(true);
            androidChannel2.setLockscreenVisibility(1);
            getManager(context).createNotificationChannel(androidChannel2);
        }
    }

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
        getManager(context).notify(idNotif, notifBuilder.build());
    }
}
