/*
 * Stand-in for the maker's helper library (com.zalveto.helperlib), which is not served: a working
 * replacement with only the members the app calls. Asks for the overlay permission and for runtime
 * permissions, with an explaining dialog first when a title is given.
 */
package com.zalveto.helperlib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionsUtil {

    public static boolean hasSystemAlertPermission(Activity activity) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity);
    }

    /**
     * Opens the system's overlay-permission screen for a result with requestCode; with a title, a
     * dialog with the title and text comes first.
     */
    public static void requestSystemAlertPermission(final Activity activity, final int requestCode, String title, String text) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        explainThen(activity, title, text, request);
    }

    /**
     * Asks for the permissions at runtime; the answer reaches the activity's
     * onRequestPermissionsResult. With a title, a rationale dialog comes first.
     */
    public static void requestPermission(final Activity activity, final String[] permissions, final int requestCode, String title, String text) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 23)
                    activity.requestPermissions(permissions, requestCode);
            }
        };
        explainThen(activity, title, text, request);
    }

    private static void explainThen(Activity activity, String title, String text, final Runnable request) {
        if (title == null) {
            request.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.run();
                    }
                })
                .show();
    }
}
