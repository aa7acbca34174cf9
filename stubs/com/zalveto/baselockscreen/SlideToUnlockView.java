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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A cover over the lock's keys: background image, top strip, clock, "Slide to unlock" hint and a
 * place for an ad. A slide to the right over at least a third of its width hides it (GONE).
 */
public class SlideToUnlockView extends FrameLayout {

    private ImageView mImageViewBackground;
    private View mToolbar;
    private LockClockView mLockClockView;
    private TextView mHint;
    private LinearLayout mLinearLayoutAdView;
    private float mDownX = -1;

    public SlideToUnlockView(Context context) {
        super(context);
        init();
    }

    public SlideToUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideToUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        mImageViewBackground = new ImageView(getContext());
        mImageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageViewBackground, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mToolbar = new View(getContext());
        mToolbar.setBackgroundColor(0x80000000);
        mToolbar.setVisibility(GONE);
        content.addView(mToolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        mLockClockView = new LockClockView(getContext());
        mLockClockView.setPadding(0, dp(32), 0, 0);
        content.addView(mLockClockView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        content.addView(new View(getContext()), new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1));

        mHint = new TextView(getContext());
        mHint.setText("Slide to unlock");
        mHint.setTextColor(Color.WHITE);
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mHint.setGravity(Gravity.CENTER);
        mHint.setShadowLayer(4, 0, 0, Color.BLACK);
        mHint.setPadding(0, dp(24), 0, dp(24));
        content.addView(mHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        mLinearLayoutAdView = new LinearLayout(getContext());
        mLinearLayoutAdView.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutAdView.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(mLinearLayoutAdView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageViewBackground() {
        return mImageViewBackground;
    }

    public LockClockView getLockClockView() {
        return mLockClockView;
    }

    public LinearLayout getLinearLayoutAdView() {
        return mLinearLayoutAdView;
    }

    /** Shows the top strip that stands for the lock's toolbar, or hides it. */
    public void setToolbarVisibility(boolean showToolbar, boolean adFree) {
        mToolbar.setVisibility(showToolbar ? VISIBLE : GONE);
    }

    /** Stops the hint's pulse and drops a slide in progress. */
    public void onPause() {
        mHint.clearAnimation();
        resetSlide();
    }

    /** Starts the hint's pulse. */
    public void onResume() {
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(1200);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        mHint.startAnimation(pulse);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownX >= 0)
                    setTranslationX(Math.max(0, event.getRawX() - mDownX));
                break;
            case MotionEvent.ACTION_UP:
                boolean slid = mDownX >= 0 && event.getRawX() - mDownX >= getWidth() / 3f;
                resetSlide();
                if (slid)
                    setVisibility(GONE);
                break;
            case MotionEvent.ACTION_CANCEL:
                resetSlide();
                break;
        }
        // the cover takes every touch so none reaches the keys under it
        return true;
    }

    private void resetSlide() {
        mDownX = -1;
        setTranslationX(0);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
