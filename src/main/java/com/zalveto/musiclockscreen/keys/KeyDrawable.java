/*
 * Shared base for keys drawn on a DrawableLinearLayout instead of being views. Marking a key adds
 * it to the layout's draw list and unmarking removes it. The layout then calls draw, which fills
 * the whole shape or paints a dot at the center. Subclasses must convert their relative
 * coordinates in updateDimensions before drawing or hit-testing.
 */
package com.zalveto.musiclockscreen.keys;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalveto.musiclockscreen.views.DrawableLinearLayout;

public abstract class KeyDrawable extends Key {
	/**
	 * Fraction of the view width used as the dot radius by rectangular keys.
	 */
	protected static final double MARK_RADIUS = 0.055;
	/**
	 * Static, so one setParent call on any key sets the layout for every key; it must be set
	 * before mark, unMark or a rectangle's updateDimensions.
	 */
	protected static DrawableLinearLayout parent;
	double centerX;
	double centerY;
	double mark_radius;
	boolean markAllKey = false;
	/**
	 * Default mark colour; the JSON constructors override it only when they are given a value
	 * other than -1.
	 */
	int markColor = Color.GRAY;

	public KeyDrawable() {
	}

	public KeyDrawable(char name, int keySound, int soundIndex) {
		super(name, keySound, soundIndex);
	}

	public void setKeySound(int keySound, int soundIndex) {
		this.keySound = keySound;
		this.soundIndex = soundIndex;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(markColor);
		if (markAllKey) {
			markAllKey(canvas, paint);
		} else {
			canvas.drawCircle((float) centerX, (float) centerY, (float) mark_radius, paint);
		}
	}

	public abstract void updateDimensions(int actualWidth, int actualHeight);

	public abstract void markAllKey(Canvas canvas, Paint paint);

	@Override
	public void mark() {
		// The layout invalidates itself, so the mark appears on the next frame; marking twice adds
		// two entries, and each unMark removes one.
		parent.addKey(this);
	}

	@Override
	public void unMark() {
		parent.removeKey(this);
	}
	
	public void setParent(DrawableLinearLayout parent)
	{
		KeyDrawable.parent = parent;
	}
}
