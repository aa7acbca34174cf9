/*
 * Stand-in for the maker's lock-screen base library (com.zalveto.baselockscreen), which is not
 * served: written from the app's callers only, with just the members the app uses.
 */
package com.zalveto.baselockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** After an update of the app: the app's extra migration, then the service again. */
public abstract class BaseOnUpgradeReceiver extends BroadcastReceiver {

    public abstract Class<?> getServiceClass();

    public abstract void doExtraStuff(Context c);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            doExtraStuff(context);
            context.startService(new Intent(context, getServiceClass()));
        }
    }
}
