/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics): no analytics service can be
 * reached here. Only the members the app calls; each hit is written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    static final String TAG = "Tracker";
    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen=" + screenName + " " + hit);
    }
}
