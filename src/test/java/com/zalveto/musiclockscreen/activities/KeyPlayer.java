package com.zalveto.musiclockscreen.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.TestApp;
import com.zalveto.musiclockscreen.keys.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an instrument screen as a finger would: each key is touched down and lifted at a point
 * that only that key contains, on the keys' surface (tableRow1), whose touch listener does the rest.
 */
public final class KeyPlayer {

    private KeyPlayer() {
    }

    public static Key key(InstrumentBaseActivity activity, char name) {
        for (Key key : activity.mainInstrument.keys)
            if (key.name == name)
                return key;
        throw new AssertionError("no key " + name);
    }

    /** Touches down on the key (it plays and is marked), without lifting. */
    public static void press(InstrumentBaseActivity activity, char name) {
        float[] point = pointOf(activity, key(activity, name));
        touch(activity, MotionEvent.ACTION_DOWN, point);
    }

    /** Lifts the finger. */
    public static void release(InstrumentBaseActivity activity) {
        touch(activity, MotionEvent.ACTION_UP, new float[]{0, 0});
        TestApp.idle();
    }

    /** Taps the keys one after the other, then waits out the pattern check. */
    public static void play(InstrumentBaseActivity activity, String names) {
        for (char name : names.toCharArray()) {
            press(activity, name);
            release(activity);
        }
        TestApp.later(1100);
    }

    private static void touch(InstrumentBaseActivity activity, int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        activity.findViewById(R.id.tableRow1).dispatchTouchEvent(event);
        event.recycle();
    }

    /** The middle of the points, on a 4-pixel grid, that the key contains and no other key does. */
    private static float[] pointOf(InstrumentBaseActivity activity, Key key) {
        View surface = activity.findViewById(R.id.tableRow1);
        List<float[]> points = new ArrayList<>();
        for (int y = 0; y < surface.getHeight(); y += 4) {
            for (int x = 0; x < surface.getWidth(); x += 4) {
                MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
                boolean only = key.containPointer(event, 0);
                for (Key other : activity.mainInstrument.keys)
                    if (only && other != key && other.containPointer(event, 0))
                        only = false;
                event.recycle();
                if (only)
                    points.add(new float[]{x, y});
            }
        }
        if (points.isEmpty())
            throw new AssertionError("key " + key.name + " has no point of its own on the surface");
        return points.get(points.size() / 2);
    }
}
