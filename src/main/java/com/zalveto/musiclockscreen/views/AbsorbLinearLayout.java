package com.zalveto.musiclockscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Takes every touch meant for its children, so that the touch listener above sees each key and no
 * key button swallows a touch.
 */
public class AbsorbLinearLayout extends LinearLayout {

	public AbsorbLinearLayout(Context context) {
		super(context);
	}

	public AbsorbLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsorbLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
}
