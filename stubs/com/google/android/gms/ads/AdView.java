/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service can be reached
 * here. Only the members the app calls; no network, nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain box of its AdSize's size showing the word "Ad".
 */
public class AdView extends TextView {
    private static final String TAG = "AdView";
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner " + adUnitId + " loaded, " + adSize.getWidth() + "x" + adSize.getHeight()
                + (request.isChildDirected() ? ", child-directed" : ""));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
