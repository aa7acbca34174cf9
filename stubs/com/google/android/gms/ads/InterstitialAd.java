/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service can be reached
 * here. Only the members the app calls; no network, nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * With no ad server, a requested ad is ready at once; show() logs that it was shown.
 */
public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
        if (loaded) {
            Log.i(TAG, "interstitial " + adUnitId + " shown");
            loaded = false;
        }
    }
}
