/*
 * Keeps one app-wide interstitial ad that is loaded ahead of time and replaced after it is shown.
 * init must run before getInstance or showAd, because the instance is only created there and its
 * constructor starts the first load.
 */
package com.zalveto.musiclockscreen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalveto.helperlib.util.AdRequestUtil;

public class InterstitialManager {

    private static InterstitialManager mInstance;
    private Context mContext;
    private InterstitialAd mInterstitialAd;

    private InterstitialManager(Context context) {
        mContext = context.getApplicationContext();
        requestNewInterstitial();
    }

    public static void init(Context context) {
        mInstance = new InterstitialManager(context);
    }

    public static InterstitialManager getInstance() {
        return mInstance;
    }

    /**
     * Showing a loaded ad, or finding none loaded and none loading, both lead to a fresh request.
     * An ad that is still loading is left alone.
     */
    public void showAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd.isLoading()) {
            return;
        }
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = AdRequestUtil.getAdRequestForChildren();

        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
    }

}
