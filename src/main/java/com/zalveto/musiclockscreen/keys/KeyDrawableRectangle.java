/*
 * Rectangular key read as fractions of the view size, with an optional solid background colour
 * from its JSON. updateDimensions turns the fractions into a pixel RectF. If a colour was given,
 * it also registers a background rectangle with the shared layout. The touch test and full-shape
 * marking both use that rect, so updateDimensions has to run before either one.
 */
package com.zalveto.musiclockscreen.keys;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.zalveto.musiclockscreen.views.DrawableLinearLayout;

import org.json.JSONObject;

public class KeyDrawableRectangle extends KeyDrawable {

	private double left;
	private double top;
	private double right;
	private double bottom;

	private RectF rect;

	/**
	 * Colour string from JSON that is passed to Color.parseColor, which throws
	 * IllegalArgumentException on a string it cannot parse.
	 */
	private String drawUnMarkColor = null;

	public KeyDrawableRectangle(char name, double left, double top,
			double right, double bottom, int keySound, int soundIndex) {
		super(name, keySound, soundIndex);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public KeyDrawableRectangle(JSONObject key) throws Exception {
		this.left = key.getDouble("left");
		this.right = key.getDouble("right");
		this.top = key.getDouble("top");
		this.bottom = key.getDouble("bottom");
		this.name = key.getString("name").charAt(0);
		if (key.has("color")) {
			drawUnMarkColor = key.getString("color");
		}
	}

	public KeyDrawableRectangle(JSONObject key, int keySound, int soundIndex,
			int markColor, boolean markAllKey) throws Exception {
		this(key);
		this.keySound = keySound;
		this.soundIndex = soundIndex;
		if (markColor != -1) {
			this.markColor = markColor;
		}
		this.markAllKey = markAllKey;
	}

	// converts the relative values to pixels and registers the background if colored
	@Override
	public void updateDimensions(int actualWidth, int actualHeight) {
		left *= actualWidth;
		right *= actualWidth;
		top *= actualHeight;
		bottom *= actualHeight;
		// Edges are truncated to whole pixels; for example, left 0.25 at width 1000 gives 250.
		// Like the circle, this must run only once because the fields are scaled in place.
		rect = new RectF((int) left, (int) top, (int) right, (int) bottom);
		centerX = (right + left) / 2;
		centerY = (bottom + top) / 2;
		// The dot size depends only on width: 1080 × 0.055 = 59.4 px.
		mark_radius = actualWidth * MARK_RADIUS;
		if (drawUnMarkColor != null) {
			// Needs the static parent already set; the layout turns this radius into the two white
			// circles on the background.
			parent.addBackgroundKey(rect, Color.parseColor(drawUnMarkColor),
					mark_radius);
		}
	}

	@Override
	public void markAllKey(Canvas canvas, Paint paint) {
		canvas.drawRoundRect(rect, DrawableLinearLayout.roundRect,
				DrawableLinearLayout.roundRect, paint);
	}

	@Override
	public boolean containPointer(MotionEvent e, int pointerIndex) {
		// Touch coordinates are truncated to ints before the test, to match the integer-valued
		// rect.
		return rect.contains((int) e.getX(pointerIndex),
				(int) e.getY(pointerIndex));
	}


}
