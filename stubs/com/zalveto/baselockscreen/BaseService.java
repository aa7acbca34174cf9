/*
 * Stand-in for the maker's lock-screen base library (com.zalveto.baselockscreen), which is not
 * served: written from the app's callers only, with just the members the app uses.
 */
package com.zalveto.baselockscreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * The lock's foreground service: it keeps the screen receiver registered, shows the ongoing
 * notification and opens the lock unless it was started from the settings.
 */
public abstract class BaseService extends Service {

    private static final String CHANNEL_ID = "lock_service";
    private static final int NOTIFICATION_ID = 1;

    /** The screen receiver; set by {@link #setReceiver()}, unregistered in onDestroy. */
    protected BroadcastReceiver mReceiver;

    protected abstract PendingIntent buildLaunchIntent();

    /** Creates and registers {@link #mReceiver}. */
    protected abstract void setReceiver();

    public abstract void startService();

    protected abstract boolean toStartService();

    protected abstract int getSmallIcon();

    protected abstract int getLargeIcon();

    protected abstract String getTicker();

    protected abstract String getContentText();

    protected abstract String getAppName();

    public abstract void startLockActivity();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!toStartService()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mReceiver == null)
            setReceiver();
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, createChannel())
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getLargeIcon()))
                .setTicker(getTicker())
                .setContentTitle(getAppName())
                .setContentText(getContentText())
                .setContentIntent(buildLaunchIntent())
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build());
        if (intent == null || !intent.getBooleanExtra("fromSettings", false))
            startLockActivity();
        return START_STICKY;
    }

    private String createChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getAppName(),
                    NotificationManager.IMPORTANCE_LOW));
        }
        return CHANNEL_ID;
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        stopForeground(true);
        super.onDestroy();
        // The lock stays on while it is enabled.
        if (toStartService())
            startService();
    }
}
