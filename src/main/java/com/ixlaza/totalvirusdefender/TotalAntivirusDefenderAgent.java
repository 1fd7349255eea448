/*
 * Runs as a foreground service. On every start it posts the real-time notification, whose tap
 * opens MainActivity, and it registers a package-added receiver the first time only. The receiver
 * lives exactly as long as the service: onDestroy unregisters it and clears the field, so a later
 * start registers a new one. START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package com.ixlaza.totalvirusdefender;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.infection.InfectionReceiver;
import app.infection.NotificationHelper;

/**
 * Real-time protection agent. While it runs it stays in the foreground with the real-time
 * notification, and InfectionReceiver scans every package that gets installed.
 */
public class TotalAntivirusDefenderAgent extends Service {

    private static final int NOTIFICATION_ID = 1;
    private InfectionReceiver infectionReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times for one service instance; the null check stops a
        // second receiver from being registered.
        if (infectionReceiver == null) {
            infectionReceiver = new InfectionReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so a filter without this
            // scheme would match none of them.
            filter.addDataScheme("package");
            registerReceiver(infectionReceiver, filter);
        }
        Intent mainPage = new Intent(this, MainActivity.class);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23 (M); below that, only FLAG_UPDATE_CURRENT is
        // passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainPage, pendingFlags);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        startForeground(NOTIFICATION_ID, notificationHelper.buildRealTimeNotification(this,
                getString(R.string.agent_title),
                getString(R.string.agent_message),
                getString(R.string.agent_title),
                pIntent).build());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (infectionReceiver != null) {
            unregisterReceiver(infectionReceiver);
            infectionReceiver = null;
        }
        super.onDestroy();
    }
}
