/*
 * Stand-in for the maker's lock-screen base library (com.zalveto.baselockscreen), which is not
 * served: written from the app's callers only, with just the members the app uses.
 */
package com.zalveto.baselockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveto.helperlib.HelperClass;

import java.util.Date;
import java.util.List;

/**
 * Shows the lock's view over everything as an overlay window, keeps it there (until the app calls
 * setToRestart(false) on an unlock), steps aside for calls, swallows the keys a lock must swallow
 * and shows short messages and the pocket-mode cover on it. The statics switch the package's HOME
 * component (the lock as launcher).
 */
@SuppressWarnings("deprecation")
public class BaseLockScreen {

    /** True while a call rings or is on; kept by the app's PhoneStateListener. */
    public static boolean callState = false;

    private static final int TOAST_MS = 3000;

    private final Activity mActivity;
    private final View mView;
    private final PhoneStateListener mPhoneStateListener;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    /** The overlay's root: the lock view, the pocket cover and the message above both. */
    private final FrameLayout mContainer;
    private final View mPocketCover;
    private final TextView mToast;
    private final Handler mHandler = new Handler();
    private final Runnable mCancelToast = new Runnable() {
        @Override
        public void run() {
            cancelCustomToast();
        }
    };
    private boolean mOverlayShown;
    private boolean mInActivity;
    private boolean mToRestart = true;
    private boolean mFinishing;

    public BaseLockScreen(Activity activity, View view, PhoneStateListener phoneStateListener) {
        mActivity = activity;
        mView = view;
        mPhoneStateListener = phoneStateListener;
        mWindowManager = activity.getWindowManager();

        mContainer = new FrameLayout(activity) {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
                onWindowsFocusChange(hasWindowFocus);
            }
        };
        mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mPocketCover = new View(activity);
        mPocketCover.setBackgroundColor(Color.BLACK);
        mPocketCover.setClickable(true);
        mPocketCover.setVisibility(View.GONE);
        mContainer.addView(mPocketCover, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mToast = new TextView(activity);
        mToast.setTextColor(Color.WHITE);
        mToast.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mToast.setGravity(Gravity.CENTER);
        mToast.setBackgroundColor(0xCC333333);
        int pad = dp(12);
        mToast.setPadding(pad, pad, pad, pad);
        mToast.setVisibility(View.GONE);
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        toastParams.setMargins(pad * 2, 0, pad * 2, dp(64));
        mContainer.addView(mToast, toastParams);

        // the lock view takes the keys through its OnKeyListener, so it holds the focus itself
        // (none of its children needs it: they are touched)
        if (view instanceof ViewGroup)
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        showOverlay();

        TelephonyManager telephony = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && phoneStateListener != null) {
            try {
                telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                // without READ_PHONE_STATE the lock simply does not step aside for calls
            }
        }
    }

    /**
     * With the lock's toolbar on: the toolbar (the app's mute button) lives in the given layout
     * already, so the lock itself is the same.
     */
    public BaseLockScreen(Activity activity, View view, PhoneStateListener phoneStateListener,
                          RelativeLayout layout, boolean adFree) {
        this(activity, view, phoneStateListener);
    }

    private void showOverlay() {
        if (mFinishing || mInActivity)
            return;
        if (!mOverlayShown) {
            try {
                mWindowManager.addView(mContainer, mParams);
                mOverlayShown = true;
            } catch (RuntimeException e) {
                // no overlay permission: the lock becomes the activity's own content instead
                mInActivity = true;
                mActivity.setContentView(mContainer);
            }
        }
        mView.requestFocus();
    }

    /** Takes the overlay away; safe to call more than once. */
    public void removeViews() {
        if (!mOverlayShown)
            return;
        mOverlayShown = false;
        try {
            mWindowManager.removeViewImmediate(mContainer);
        } catch (IllegalArgumentException e) {
            // already gone with its window
        }
    }

    /** false on an unlock: from then on leaving or losing the lock does not bring it back. */
    public void setToRestart(boolean toRestart) {
        mToRestart = toRestart;
    }

    /** The overlay back, and the lock's task in front. */
    public void bringToFront() {
        if (mFinishing)
            return;
        showOverlay();
        ActivityManager activityManager = (ActivityManager) mActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            activityManager.moveTaskToFront(mActivity.getTaskId(), 0);
        } catch (SecurityException e) {
            // without REORDER_TASKS the overlay alone keeps the lock on screen
        }
    }

    private void keepLocked() {
        if (mToRestart && !mFinishing && !callState)
            bringToFront();
    }

    /** The activity finishes on purpose: nothing is restarted, the overlay goes. */
    public void finish() {
        mFinishing = true;
        cancelCustomToast();
        removeViews();
    }

    /**
     * The activity is destroyed. Lost without finish() while it should stay (and a pattern is
     * stored under patternStringId), the lock activity is started again with the "kill" extra,
     * on which it starts serviceClass again itself.
     */
    public void onDestroy(int patternStringId, Class<?> serviceClass) {
        mHandler.removeCallbacks(mCancelToast);
        TelephonyManager telephony = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && mPhoneStateListener != null)
            telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        removeViews();
        if (!mFinishing && mToRestart && !mActivity.isChangingConfigurations()
                && !"".equals(HelperClass.readStringFromFile(patternStringId))) {
            Intent restart = new Intent(mActivity, mActivity.getClass());
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            restart.putExtra("kill", 1);
            mActivity.startActivity(restart);
        }
    }

    /** Steps aside for the incoming-call screen; bringToFront brings the lock back. */
    public void onCallRinging() {
        removeViews();
    }

    /** Steps aside for the in-call screen; bringToFront brings the lock back. */
    public void onCallOffHook() {
        removeViews();
    }

    /** Returns whether the key is one the lock swallows. */
    public boolean onKeyDown(int keyCode) {
        return isSwallowed(keyCode);
    }

    /** Returns whether the key is one the lock swallows (volume keys included: the app handles them on key down). */
    public boolean onKeyUp(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
        }
        return isSwallowed(keyCode);
    }

    private static boolean isSwallowed(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ASSIST:
            case KeyEvent.KEYCODE_VOICE_ASSIST:
            case KeyEvent.KEYCODE_NOTIFICATION:
            case KeyEvent.KEYCODE_EXPLORER:
            case KeyEvent.KEYCODE_ENVELOPE:
            case KeyEvent.KEYCODE_CONTACTS:
            case KeyEvent.KEYCODE_CALENDAR:
            case KeyEvent.KEYCODE_MUSIC:
            case KeyEvent.KEYCODE_CALCULATOR:
                return true;
        }
        return false;
    }

    /** A short message on the lock for a few seconds. */
    public void showCustomToast(String text) {
        showCustomToast(null, text, TOAST_MS);
    }

    /** A message on the lock for duration ms; -1: until cancelCustomToast(). */
    public void showCustomToast(String title, String text, int duration) {
        mHandler.removeCallbacks(mCancelToast);
        mToast.setText(title == null || title.length() == 0 ? text : title + "\n" + text);
        mToast.setVisibility(View.VISIBLE);
        if (duration >= 0)
            mHandler.postDelayed(mCancelToast, duration);
    }

    public void cancelCustomToast() {
        mHandler.removeCallbacks(mCancelToast);
        mToast.setVisibility(View.GONE);
    }

    /** On: a black cover over the lock (messages stay above it); off: the lock again. */
    public void setPocketMode(boolean pocketMode) {
        mPocketCover.setVisibility(pocketMode ? View.VISIBLE : View.GONE);
    }

    /** Focus lost while locked (e.g. the status bar shade pulled down): system dialogs close. */
    public void onWindowsFocusChange(boolean hasFocus) {
        if (hasFocus || !mToRestart || mFinishing || callState)
            return;
        try {
            mActivity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (SecurityException e) {
            // newer systems refuse it
        }
    }

    /** Nothing to do: the overlay outlives a pause. */
    public void onPause() {
    }

    /** The overlay back if it was taken away (not during a call). */
    public void onResume() {
        if (!callState)
            showOverlay();
    }

    /** Nothing to do: onResume brings the overlay back. */
    public void onStart() {
    }

    /** Leaving the lock brings it back to the front while it should stay. */
    public void onStop() {
        keepLocked();
    }

    /** Leaving the lock (e.g. home) brings it back to the front while it should stay. */
    public void onUserLeaveHint() {
        keepLocked();
    }

    /** Nothing to do: the lock has no timeout to reset. */
    public void onUserInteraction() {
    }

    /** True when the default HOME activity is this package's. */
    public static boolean isMyLauncherDefault(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** Enables the package's HOME component and offers the home chooser. */
    public static void popupLauncher(Activity activity) {
        setLauncherEnabled(activity, true);
        try {
            activity.startActivity(homeIntent());
        } catch (ActivityNotFoundException e) {
            // no home activity to offer
        }
    }

    /** Disables the package's HOME component. */
    public static void disableLauncher(Context context) {
        setLauncherEnabled(context, false);
    }

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void setLauncherEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        List<ResolveInfo> homes = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(pkg),
                PackageManager.GET_DISABLED_COMPONENTS);
        for (ResolveInfo info : homes) {
            if (info.activityInfo != null && pkg.equals(info.activityInfo.packageName))
                pm.setComponentEnabledSetting(new ComponentName(pkg, info.activityInfo.name),
                        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
        }
    }

    /** The id of the app's string resource naming a stored value; 0 if the app has none. */
    static int storedValueId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    private int dp(int value) {
        return Math.round(value * mActivity.getResources().getDisplayMetrics().density);
    }

    /**
     * The clock's click handler: five quick taps record a recovery (the app's FileValueRecovery,
     * shown on the clock; the settings then turn the lock off, a pattern unlock deletes it), open
     * the PIN drawer and run initExtra(). It unlocks nothing itself.
     */
    public static abstract class RecoveryHandler implements View.OnClickListener {

        private static final int TAPS = 5;
        private static final long TAP_GAP_MS = 1500;

        private final TextView mTime;
        private final View mClickable;
        private final DrawerLayout mDrawerLayout;
        private final BasePinConfirmLayout mPinLayout;
        private int mTaps;
        private long mLastTap;

        public RecoveryHandler(TextView time, View clickable, DrawerLayout drawerLayout,
                               BasePinConfirmLayout pinLayout) {
            mTime = time;
            mClickable = clickable;
            mDrawerLayout = drawerLayout;
            mPinLayout = pinLayout;
        }

        public abstract void initExtra();

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            mTaps = now - mLastTap > TAP_GAP_MS ? 1 : mTaps + 1;
            mLastTap = now;
            if (mTaps < TAPS)
                return;
            mTaps = 0;

            Context context = mClickable.getContext();
            String recovery = "Recovery " + DateFormat.getTimeFormat(context).format(new Date());
            int id = storedValueId(context, "FileValueRecovery");
            if (id != 0)
                HelperClass.writeStringToFile(id, recovery);
            if (mTime != null)
                mTime.setText(recovery);
            if (mDrawerLayout != null && mPinLayout != null)
                mDrawerLayout.openDrawer(mPinLayout);
            initExtra();
        }
    }
}
