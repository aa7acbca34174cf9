/*
 * Stand-in for the maker's helper library (com.zalveto.helperlib), which is not served: a working
 * replacement with only the members the app calls. Counts launches and, once enough have passed,
 * asks the user to rate the app; the answer goes to the tracker as an event.
 */
package com.zalveto.helperlib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class RateMyApp {

    static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String PREFERENCES = "RateMyApp";
    private static final String LAUNCHES = "launches";
    private static final String NEVER = "never";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void onStart(Context context) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putInt(LAUNCHES, preferences.getInt(LAUNCHES, 0) + 1).commit();
    }

    public static void showRateDialogIfNeeded(final Context context, final Tracker tracker) {
        final SharedPreferences preferences = preferences(context);
        if (preferences.getBoolean(NEVER, false) || preferences.getInt(LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT)
            return;
        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setMessage("If you enjoy the app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(tracker, "Rate");
                        preferences.edit().putBoolean(NEVER, true).commit();
                        openStorePage(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(tracker, "Later");
                        preferences.edit().putInt(LAUNCHES, 0).commit();
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(tracker, "Never");
                        preferences.edit().putBoolean(NEVER, true).commit();
                    }
                })
                .show();
    }

    private static void answer(Tracker tracker, String action) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("RateMyApp").setAction(action).build());
    }

    private static void openStorePage(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
