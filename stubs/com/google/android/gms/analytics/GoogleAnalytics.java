/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics): no analytics service can be
 * reached here. Only the members the app calls; each hit is written to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** The configuration resource is not read: there is nowhere to send hits. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
