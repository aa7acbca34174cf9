/*
 * Base for one playable key: it holds the key's character, its sound, a touch-hit test and a
 * mark/unmark pair that subclasses fill in. playSound works the same for every key.
 * setViewColorAndBorderCorners gives view-based keys their background shape.
 */
package com.zalveto.musiclockscreen.keys;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.zalveto.musiclockscreen.instruments.Instrument;

import java.util.ArrayList;

public abstract class Key {
	/**
	 * Character the key was built with; the JSON constructors take the first character of "name".
	 */
	public char name;

	public enum keyStates {
		PLAYED, CLICKED, keyStates, NOT_CLICKED
	}

	public keyStates state = keyStates.NOT_CLICKED;
	public int keySound;

	int soundIndex;
	/**
	 * Cache of hit rectangles in pixels, filled only by KeyView, one entry per button.
	 */
	ArrayList<Rect> outRect = new ArrayList<Rect>();

	public Key() {

	}

	public Key(char name, int keySound, int soundIndex) {
		this.name = name;
		this.keySound = keySound;
		this.soundIndex = soundIndex;
	}

	public void playSound() {
		// Plays the loaded sample once, at full volume on both channels, priority 1, no loop,
		// normal rate; soundIndex must be the id the pool returned when loading.
		Instrument.soundPool.play(this.soundIndex, 1, 1, 1, 0, 1f);
	}

	public void setViewColorAndBorderCorners(int color, View myView) {
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// black keys get a white border so they stay visible
		if (Color.BLACK == color) {
			drawable.setStroke(3, Color.WHITE);
		}
		drawable.setColor(color);
		// Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the two
		// left corners get a 10-pixel curve.
		drawable.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10 });
		myView.setBackgroundDrawable(drawable);
	}

	public abstract boolean containPointer(MotionEvent e, int pointerIndex);

	public abstract void mark();

	public abstract void unMark();

	public void draw(Canvas canvas, Paint paint) {
	}
}
