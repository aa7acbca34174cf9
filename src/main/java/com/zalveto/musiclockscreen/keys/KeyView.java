/*
 * Key that is made of one or two Buttons instead of being drawn. It tests a touch against the
 * buttons' cached bounds and marks by changing their backgrounds. With two buttons, keyColor and
 * keyClicked are used as colour values. With one button they are used as drawable resource ids, so
 * which one they mean depends on how many buttons were added.
 */
package com.zalveto.musiclockscreen.keys;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class KeyView extends Key {
	/**
	 * Buttons are added by addButton, and mark and unMark need at least one.
	 */
	public ArrayList<Button> keyButtons = new ArrayList<Button>();
	public int keyColor;
	/**
	 * Colour or resource id to show while pressed; see mark for which.
	 */
	int keyClicked;

	public KeyView(char name, int keyColor, int keyClicked, int keySound,
			int soundIndex) {
		super(name, keySound, soundIndex);
		this.keyClicked = keyClicked;
		this.keyColor = keyColor;
	}

	public void addButton(Context context) {
		Button keyButton = new Button(context);
		this.keyButtons.add(keyButton);
	}

	@Override
	public boolean containPointer(MotionEvent e, int pointerIndex) {
		for (int j = 0; j < keyButtons.size(); j++) {
			// bounds are computed lazily, once per button
			if (j >= outRect.size()) {
				View b = keyButtons.get(j);
				int top = b.getTop();
				// Left comes from the button's parent container, while top comes from the button
				// itself. Once stored, the bounds are not updated even if the layout moves later.
				int left = ((View) b.getParent()).getLeft();
				outRect.add(new Rect(left, top, left + b.getWidth(), top
						+ b.getHeight()));
			}
			if (outRect.get(j).contains((int) e.getX(pointerIndex),
					(int) e.getY(pointerIndex))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void mark() {
		// Two buttons: the first gets the rounded shape, with a white border if the value is
		// black, and the second gets a plain fill.
		if (keyButtons.size() == 2) {
			super.setViewColorAndBorderCorners(keyClicked, keyButtons.get(0));
			keyButtons.get(1).setBackgroundColor(keyClicked);
		} else {
			keyButtons.get(0).setBackgroundResource(keyClicked);
		}
	}

	@Override
	public void unMark() {
		if (keyButtons.size() == 2) {
			keyButtons.get(1).setBackgroundColor(keyColor);
			// Restores both parts in reverse order to mark; the first button gets a fresh drawable
			// each time.
			super.setViewColorAndBorderCorners(keyColor, keyButtons.get(0));
		} else {
			keyButtons.get(0).setBackgroundResource(keyColor);
		}
	}
}
