/*
 * Stand-in for the maker's lock-screen base library (com.zalveto.baselockscreen), which is not
 * served: written from the app's callers only, with just the members the app uses.
 */
package com.zalveto.baselockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off opens the lock (possibly with a delay), screen on brings it forward, boot starts the
 * service.
 */
public abstract class BaseLockScreenReceiver extends BroadcastReceiver {

    public abstract void startService(Context context);

    public abstract void startLockActivity(Context context);

    /** Delay in seconds before a lock opened at screen off takes effect; 0 or less: none. */
    public abstract int getDelayLockTime();

    public abstract Class<?> getServiceClass();

    public abstract Class<?> getLockActivityClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent lock = new Intent(context, getLockActivityClass());
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int delay = getDelayLockTime();
            if (delay > 0)
                lock.putExtra("startTime", System.currentTimeMillis() + delay * 1000L);
            context.startActivity(lock);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            startLockActivity(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startService(context);
        }
    }

    /** Starts the service; fromSettings true keeps it from opening the lock at once. */
    public void startService(Context context, boolean fromSettings) {
        Intent service = new Intent(context, getServiceClass());
        service.putExtra("fromSettings", fromSettings);
        context.startService(service);
    }
}
