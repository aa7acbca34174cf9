/*
 * Stand-in for the maker's lock-screen base library (com.zalveto.baselockscreen), which is not
 * served: written from the app's callers only, with just the members the app uses.
 */
package com.zalveto.baselockscreen;

import android.app.Activity;
import android.widget.TextView;

import com.zalveto.helperlib.HelperClass;

/**
 * Ties a {@link BasePinConfirmLayout} to the activity it unlocks: the stored PIN (the app's
 * FileValuePIN) finishes the activity with RESULT_OK.
 */
public abstract class PinInterface {

    private final boolean mQuickUnlock;
    private final Activity mActivity;

    /** quickUnlock: a matching PIN unlocks as soon as it is typed, without the OK key. */
    public PinInterface(boolean quickUnlock, Activity activity) {
        mQuickUnlock = quickUnlock;
        mActivity = activity;
    }

    /** Lets the app fill time and date views; the stand-in's PIN pad has none of its own. */
    public abstract void setTimeAndDate(TextView time, TextView date);

    boolean isQuickUnlock() {
        return mQuickUnlock;
    }

    /** True when a PIN is stored and the entry equals it. */
    boolean matches(String entry) {
        int id = BaseLockScreen.storedValueId(mActivity, "FileValuePIN");
        if (id == 0)
            return false;
        String pin = HelperClass.readStringFromFile(id);
        return pin.length() > 0 && pin.equals(entry);
    }

    void unlock() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
