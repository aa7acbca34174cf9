/*
 * Stand-in for the maker's lock-screen base library (com.zalveto.baselockscreen), which is not
 * served: written from the app's callers only, with just the members the app uses.
 */
package com.zalveto.baselockscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The clock of the {@link SlideToUnlockView}: time, date and an info line, centred. */
public class LockClockView extends LinearLayout {

    private final TextView mClock;
    private final TextView mDate;
    private final TextView mInfo;

    public LockClockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mClock = line(64);
        mDate = line(18);
        mInfo = line(14);
    }

    private TextView line(int sp) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setShadowLayer(4, 0, 0, Color.BLACK);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setClock(String clock) {
        mClock.setText(clock);
    }

    public void setDate(String date) {
        mDate.setText(date);
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }
}
