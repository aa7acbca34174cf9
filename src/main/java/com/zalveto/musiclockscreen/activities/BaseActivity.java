/*
 * Base activity that colours the status bar on Lollipop and later, and offers shared helpers: a
 * rounded background for a view, banner ad creation, and reading a JSON array of strings from a
 * raw resource. Every createAd overload ends in the five-argument version, which fills in
 * AdSize.BANNER and position -1 where they are omitted.
 */
package com.zalveto.musiclockscreen.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalveto.helperlib.util.AdRequestUtil;
import com.zalveto.musiclockscreen.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("SimpleDateFormat")
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and
        // translucent status is off, so both flags are set first. Older versions keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(
                    getResources().getColor(R.color.colorPrimaryDarkest));
        }
    }

    public void setViewColorAndBorderCorners(int color, View myView) {
        // Create a new gradient drawable
        GradientDrawable drawable = new GradientDrawable();
        // Set all values for the gradient drawable in your code
        drawable.setShape(GradientDrawable.RECTANGLE); // GradientDrawable.RECTANGLE (default), OVAL, LINE, RING
        // Only opaque black gets a 3 px white stroke. Any other color or alpha gets none.
        if (Color.BLACK == color) {
            drawable.setStroke(3, Color.WHITE);
        }
        // Create the array of radiuses for all four corners.
        float[] cornerRadius = new float[]{10, 10, 0, 0, 0, 0, 10, 10};
        drawable.setColor(color);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // two left corners are rounded by 10 px and the right ones stay square.
        drawable.setCornerRadii(cornerRadius);
        // Finally, assign your drawable to the anchor View
        myView.setBackgroundDrawable(drawable);
    }

    public static AdView createAd(Activity aActivity, View aView, String adId) {
        return createAd(aActivity, aView, adId, AdSize.BANNER);
    }

    public static AdView createAd(Activity aActivity, View aView, int position, String adId) {
        return createAd(aActivity, aView, position, adId, AdSize.BANNER);
    }

    public static AdView createAd(Activity aActivity, int resourceId, String adId) {
        return createAd(aActivity, resourceId, adId, AdSize.BANNER);
    }

    public static AdView createAd(Activity aActivity, int resourceId, String adId, AdSize adSize) {
        // findViewById gives null when the id is not in the current layout. A null view falls
        // through to the RelativeLayout branch and fails on addView.
        View layout = aActivity.findViewById(resourceId);
        return createAd(aActivity, layout, adId, adSize);
    }

    public static AdView createAd(Context aContext, View aView, String adId, AdSize adSize) {
        return createAd(aContext, aView, -1, adId, adSize);
    }

    /**
     * A LinearLayout gets the banner at position, or appended when position is negative. Any other
     * container is cast to RelativeLayout and gets the banner pinned to the bottom, so a different
     * container type throws ClassCastException. The caller owns the returned AdView and should
     * pause, resume and destroy it along with the activity.
     */
    public static AdView createAd(Context aContext, View aView, int position, String adId, AdSize adSize) {
        AdView adView = new AdView(aContext);
        adView.setAdUnitId(adId);
        adView.setAdSize(adSize);
        if (aView instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position >= 0)
                ((LinearLayout) aView).addView(adView, position);
            else
                ((LinearLayout) aView).addView(adView);
            // The params are set after addView, replacing the defaults the parent assigned, so the
            // banner fills the width and wraps its height.
            adView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout) aView).addView(adView);
            adView.setLayoutParams(lp);
        }

        AdRequest adRequest = AdRequestUtil.getAdRequestForChildren();
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * Reads the whole raw resource as UTF-8 in 1024-char chunks, then parses it as a JSON array
     * and adds each element as a string.
     */
    public ArrayList<String> getInstrumentsArrayList(int raw) {
        ArrayList<String> instruments = new ArrayList<>();
        InputStream is = getResources().openRawResource(raw);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
            String jsonString = writer.toString();
            JSONArray jsonArrayKeysName = new JSONArray(jsonString);
            for (int i = 0; i < jsonArrayKeysName.length(); i++) {
                instruments.add(jsonArrayKeysName.getString(i));
            }
            return instruments;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return instruments;
    }
}
