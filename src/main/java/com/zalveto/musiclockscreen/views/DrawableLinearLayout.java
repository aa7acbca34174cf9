/*
 * Layout that paints drawable keys over its own content. Static background rectangles are
 * registered once by rectangle keys, and currently marked keys come and go through addKey and
 * removeKey. onDraw paints backgrounds first and marks after, so marks appear on top. A single
 * shared Paint is recoloured by each item before it draws.
 */
package com.zalveto.musiclockscreen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zalveto.musiclockscreen.keys.Key;
import com.zalveto.musiclockscreen.keys.KeyDrawable;

import java.util.ArrayList;

public class DrawableLinearLayout extends AbsorbLinearLayout {
	private ArrayList<KeyDrawable> keys = new ArrayList<KeyDrawable>();
	private ArrayList<RectDrawable> backgroundKeys = new ArrayList<RectDrawable>();
	private Paint paint;
	private Paint backgroundPaint;
	/**
	 * Corner radius in pixels, shared by background rectangles and fully marked rectangle keys.
	 */
	public static final int roundRect = 20;

	public DrawableLinearLayout(Context context) {
		super(context);
		init();
	}

	public DrawableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawableLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
	}

	public void addBackgroundKey(RectF rect, int color) {
		backgroundKeys.add(new RectDrawable(rect, color));
	}

	public void addBackgroundKey(RectF rect, int color, double radius) {
		backgroundKeys.add(new RectDrawable(rect, color, (float) radius));
	}

	public void addKey(KeyDrawable key) {
		keys.add(key);
		// Redraws the view so the new mark shows up.
		invalidate();
	}

	public void removeKey(KeyDrawable key) {
		keys.remove(key);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Backgrounds first, so marks are drawn over them.
		for (RectDrawable key : backgroundKeys) {
			key.draw(canvas, paint);
		}
		for (Key key : keys) {
			key.draw(canvas, paint);
		}
	}

	public static class RectDrawable {
		RectF rect;
		int color;
		boolean withCircles = false;
		float circleRadius;
		float centerX2;
		float centerX;
		float centerY;

		public RectDrawable(RectF rect, int color) {
			this.rect = rect;
			this.color = color;
		}

		// places two circles, centered in the left and right halves of the rect
		public RectDrawable(RectF rect, int color, float circleRadius) {
			this(rect, color);
			withCircles = true;
			// Halved: a rectangle key's dot radius of 59.4 gives circles of 29.7.
			this.circleRadius = circleRadius / 2;
			float temp = (rect.right - rect.centerX()) / 2;
			centerX = rect.centerX() + temp;
			// Quarter points: for a rect from 0 to 200, the center is 100, temp is 50, and the
			// circles sit at 150 and 50.
			centerX2 = rect.centerX() - temp;
			centerY = rect.centerY();
		}

		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(color);
			canvas.drawRoundRect(rect, roundRect, roundRect, paint);
			// The circles are always white, and the paint stays white afterwards; the next item
			// sets its own colour before drawing.
			paint.setColor(Color.WHITE);
			if (withCircles) {
				canvas.drawCircle(centerX, centerY, circleRadius, paint);
				canvas.drawCircle(centerX2, centerY, circleRadius, paint);
			}
		}
	}
}
