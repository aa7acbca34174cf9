/*
 * Stand-in for the maker's helper library (com.zalveto.helperlib), which is not served: a working
 * replacement with only the members the app calls.
 */
package com.zalveto.helperlib.util;

import com.google.android.gms.ads.AdRequest;

public class AdRequestUtil {

    /**
     * The request for child-directed ads that every banner and the interstitial use.
     */
    public static AdRequest getAdRequestForChildren() {
        return new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
    }
}
