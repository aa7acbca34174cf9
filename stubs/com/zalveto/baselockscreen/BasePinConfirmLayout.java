/*
 * Stand-in for the maker's lock-screen base library (com.zalveto.baselockscreen), which is not
 * served: written from the app's callers only, with just the members the app uses.
 */
package com.zalveto.baselockscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The PIN drawer: the (masked) entry above a 3x4 pad of 1-9, delete, 0 and OK. The stored PIN
 * unlocks through the {@link PinInterface}: at once with quick unlock, otherwise on OK; a wrong
 * PIN on OK clears the entry.
 */
public class BasePinConfirmLayout extends LinearLayout {

    private static final int MAX_DIGITS = 16;
    private static final String DELETE = "\u232B";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE,
            "0", "OK"};

    private final StringBuilder mEntry = new StringBuilder();
    private TextView mEntryView;
    private PinInterface mPinInterface;

    public BasePinConfirmLayout(Context context) {
        super(context);
        init();
    }

    public BasePinConfirmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePinConfirmLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // the drawer takes its touches so they do not reach the keys behind it
        setClickable(true);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        mEntryView = new TextView(getContext());
        mEntryView.setGravity(Gravity.CENTER);
        mEntryView.setTextColor(Color.WHITE);
        mEntryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        mEntryView.setSingleLine(true);
        mEntryView.setPadding(0, 0, 0, pad);
        addView(mEntryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(((Button) v).getText().toString());
            }
        };
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(getContext());
            key.setText(KEYS[i]);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            key.setOnClickListener(listener);
            row.addView(key, new LayoutParams(0, dp(64), 1));
        }
    }

    private void onKey(String key) {
        if (DELETE.equals(key)) {
            if (mEntry.length() > 0)
                mEntry.deleteCharAt(mEntry.length() - 1);
        } else if ("OK".equals(key)) {
            if (mPinInterface != null && mPinInterface.matches(mEntry.toString()))
                unlock();
            else
                mEntry.setLength(0);
        } else if (mEntry.length() < MAX_DIGITS) {
            mEntry.append(key);
            if (mPinInterface != null && mPinInterface.isQuickUnlock()
                    && mPinInterface.matches(mEntry.toString())) {
                unlock();
                return;
            }
        }
        showEntry();
    }

    private void unlock() {
        resetPin();
        mPinInterface.unlock();
    }

    private void showEntry() {
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < mEntry.length(); i++)
            masked.append('\u2022');
        mEntryView.setText(masked);
    }

    public void setPinInterface(PinInterface pinInterface) {
        mPinInterface = pinInterface;
    }

    /** Clears the digits entered. */
    public void resetPin() {
        mEntry.setLength(0);
        showEntry();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
