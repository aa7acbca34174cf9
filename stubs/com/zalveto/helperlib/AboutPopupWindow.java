/*
 * Stand-in for the maker's helper library (com.zalveto.helperlib), which is not served: a working
 * replacement with only the members the app calls. A popup with the app's name and version,
 * closed by a tap.
 */
package com.zalveto.helperlib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AboutPopupWindow extends PopupWindow {

    public AboutPopupWindow(Activity activity) {
        super(new TextView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView text = (TextView) getContentView();
        text.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + "\n" + version);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        text.setPadding(48, 48, 48, 48);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void startPopup(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
