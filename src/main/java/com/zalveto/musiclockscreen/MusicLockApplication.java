/*
 * Sets up app-wide state when the process starts: the HelperClass file store, the interstitial
 * manager, default ad intervals, and a Tag Manager container whose two numeric values are copied
 * into the stored interstitial and lock-ad intervals. The container holder is kept in
 * ContainerHolderSingleton so that refreshTagContainer can later fetch new values and copy them
 * again. getTracker hands out one lazily built Analytics tracker.
 */
package com.zalveto.musiclockscreen;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.zalveto.helperlib.HelperClass;

import java.util.concurrent.TimeUnit;

public class MusicLockApplication extends Application {

    private static final String CONTAINER_ID = "GTM-XXXXXXX";
    private static final String KEY_INTERSTITIAL_AD = "InterstitialAd";
    private static final String KEY_LOCK_AD_INTERVAL = "lockAdInterval";
    Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        // synchronized so that two threads asking at once still share a single tracker, built from
        // the global_tracker XML config with advertising id collection on.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);

            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // HelperClass gets its context first, ahead of every HelperClass read and write that
        // follows.
        HelperClass.initClass(this.getApplicationContext());
        InterstitialManager.init(this.getApplicationContext());

        // Both intervals are seeded with 1 only when no lock-ad counter is stored; otherwise the
        // stored values are kept.
        if (!HelperClass.isFileContainsValue(R.string.FileValueLockAdCounter)) {
            // write initial values to file
            HelperClass.writeIntToFile(R.string.FileValueInterstitialAdInterval, 1);
            HelperClass.writeIntToFile(R.string.FileValueLockAdInterval, 1);
        }

        TagManager tagManager = TagManager.getInstance(this);

        // Loads the container, falling back to the bundled raw resource when no saved or network
        // version is at hand.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(CONTAINER_ID,
                        R.raw.gtm_kxz69x);

        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess() || container == null) {
                    Log.e("Music Lock", "failure loading container");
                } else {
                    ContainerHolderSingleton.setContainerHolder(containerHolder);
                    // getLong values are narrowed to int, so 3 stays 3, while values past the int
                    // range wrap around.
                    HelperClass.writeIntToFile(R.string.FileValueInterstitialAdInterval, (int) container.getLong(KEY_INTERSTITIAL_AD));
                    HelperClass.writeIntToFile(R.string.FileValueLockAdInterval, (int) container.getLong(KEY_LOCK_AD_INTERVAL));
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    public void refreshTagContainer() {

        // Does nothing until the load callback in onCreate has stored a holder.
        if (ContainerHolderSingleton.getContainerHolder() != null) {
            ContainerHolderSingleton.getContainerHolder().refresh();

            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread. The values copied are those the
            // container holds one second after the refresh was requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Container container = ContainerHolderSingleton.getContainerHolder().getContainer();
                    HelperClass.writeIntToFile(R.string.FileValueInterstitialAdInterval, (int) container.getLong(KEY_INTERSTITIAL_AD));
                    HelperClass.writeIntToFile(R.string.FileValueLockAdInterval, (int) container.getLong(KEY_LOCK_AD_INTERVAL));
                }
            }, 1000);

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
