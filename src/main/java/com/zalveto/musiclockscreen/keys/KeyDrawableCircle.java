/*
 * Circular key whose center and radius are read as fractions and later scaled to pixels. It
 * hit-tests by comparing squared distances. When marked it draws a dot at two thirds of its
 * radius, or it fills the whole circle when markAllKey is set.
 */
package com.zalveto.musiclockscreen.keys;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.json.JSONObject;

public class KeyDrawableCircle extends KeyDrawable {
	double radius;
	/**
	 * Cached square of the radius, so the touch test needs no square root.
	 */
	double sqrRadius;

	public KeyDrawableCircle(char name, double radius, double centerX,
			double centerY, int keySound, int soundIndex) {
		super(name, keySound, soundIndex);
		this.radius = radius;
		this.centerX = centerX;
		this.centerY = centerY;
		sqrRadius = radius * radius;
	}

	public KeyDrawableCircle(JSONObject key) throws Exception {
		this.radius = key.getDouble("radius");
		this.centerX = key.getDouble("centerX");
		this.centerY = key.getDouble("centerY");
		// sqrRadius stays zero here; it is set when updateDimensions runs.
		this.name = key.getString("name").charAt(0);
	}

	public KeyDrawableCircle(JSONObject key, int keySound, int soundIndex,
			int markColor, boolean markAllKey) throws Exception {
		this(key);
		this.keySound = keySound;
		this.soundIndex = soundIndex;
		// -1 means no colour was chosen, so the gray default stays.
		if (markColor != -1) {
			this.markColor = markColor;
		}
		this.markAllKey = markAllKey;
	}

	@Override
	public void markAllKey(Canvas canvas, Paint paint) {
		canvas.drawCircle((float) centerX, (float) centerY, (float) radius,
				paint);
	}

	// converts the relative values to pixels; radius scales with the width
	@Override
	public void updateDimensions(int actualWidth, int actualHeight) {
		// Not repeatable: each call scales values that are already in pixels, so call it exactly
		// once per key. Example: radius 0.1 at width 1080 gives 108 px, so mark_radius is 72.
		radius *= actualWidth;
		centerX *= actualWidth;
		centerY *= actualHeight;
		sqrRadius = radius * radius;
		mark_radius = radius * 2 / 3;
	}

	@Override
	public boolean containPointer(MotionEvent e, int pointerIndex) {
		double sqrCenterX = (e.getX(pointerIndex) - centerX)
				* (e.getX(pointerIndex) - centerX);
		double sqrCenterY = (e.getY(pointerIndex) - centerY)
				* (e.getY(pointerIndex) - centerY);
		// Strict comparison, so a touch exactly on the rim misses. Example: center (300,500),
		// radius 100, touch (360,580) gives 3600+6400=10000, which is not below 10000.
		return sqrCenterX + sqrCenterY < sqrRadius;
	}

}
