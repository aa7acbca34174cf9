/*
 * Exercises LockScreenActivity as LockScreenReceiver starts it on screen off: the time, date and
 * battery line, tune checks with a suspension after repeated wrong tries, quick unlock and the
 * confirm button, the auto-lock delay, the PIN drawer, the slide cover, pocket mode, calls, mute
 * and clock-tap recovery. setUp clears the static try state, grants the overlay permission, posts
 * a sticky battery broadcast at 50% while charging and opens Settings once so that its defaults
 * are written, then stores the tune "135". Each test builds the lock from the intent the receiver
 * started and drives it through KeyPlayer, key events and clicks. It reads results from its text
 * views, its finishing state, the shadow SoundPool and the shadows of system services.
 */
package com.zalveto.musiclockscreen.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalveto.baselockscreen.BaseLockScreen;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.LockService;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.TestApp;
import com.zalveto.musiclockscreen.instruments.Instrument;
import com.zalveto.musiclockscreen.receiver.LockScreenReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * The lock screen as screen off opens it. Its own clock (System.currentTimeMillis, for the 30 s
 * suspension) follows the device's clock: the class is instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalveto.musiclockscreen.activities.LockScreenActivity")
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The try counter and the last wrong time are static: no suspension left over from another test. */
    static void clearTries() throws Exception {
        Field tries = LockScreenActivity.class.getDeclaredField("numberOfTries");
        Field last = LockScreenActivity.class.getDeclaredField("lastWrongPassword");
        tries.setAccessible(true);
        last.setAccessible(true);
        tries.setInt(null, 1);
        last.setLong(null, 0);
    }

    @Before
    public void setUp() throws Exception {
        TestApp.registerBilling();
        clearTries();
        BaseLockScreen.callState = false;
        ShadowSettings.setCanDrawOverlays(true);
        // This sticky broadcast is what every expected "Charging, 50%" line comes from.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Settings writes its defaults when it opens: quick unlock, toolbar and slide cover on
        Robolectric.buildActivity(SettingActivity.class).setup();
        // Written after Settings has opened, so it is the tune every test unlocks with.
        HelperClass.writeStringToFile(R.string.FileValuePattern, "135");
    }

    /** Screen off as the lock service's receiver gets it; the lock it starts. */
    private ActivityController<LockScreenActivity> screenOff(boolean slide) {
        HelperClass.writeBooleanToFile(R.string.FileValueShowSlideView, slide);
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        return Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity());
    }

    private LockScreenActivity lock(boolean slide) {
        LockScreenActivity a = screenOff(slide).setup().get();
        TestApp.idle();
        return a;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The shown text view under view whose text contains text. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text((TextView) view).contains(text))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static boolean played(LockScreenActivity a, char key) {
        // Clearing the play history first makes the result depend on this tap alone.
        shadowOf(Instrument.soundPool).clearPlayed();
        KeyPlayer.press(a, key);
        KeyPlayer.release(a);
        return shadowOf(Instrument.soundPool).wasResourcePlayed(KeyPlayer.key(a, key).keySound);
    }

    /** A second of the overlay window's frames (the drawer slides in them). */
    private static void frames(LockScreenActivity a) {
        for (int i = 0; i < 20; i++) {
            a.mView.getRootView().draw(new Canvas());
            TestApp.later(50);
        }
    }

    /**
     * Back goes to the overlay window's root, the window the lock's view lives in, as a down
     * followed by an up.
     */
    private static void back(LockScreenActivity a) {
        a.mView.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.mView.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void wrongTunesSuspendAndTheRightTuneUnlocks() {
        // The time and date lines are compared with the time both before and after the lock
        // opened, so the check still holds if a minute boundary passes in between.
        Date before = new Date();
        LockScreenActivity a = lock(false);
        for (TextView line : new TextView[]{a._tvTime, a._tvDate}) {
            java.text.DateFormat format = line == a._tvTime ? a._sdfWatchTime : a._month_date;
            assertTrue(text(line).equals(format.format(before)) || text(line).equals(format.format(new Date())));
        }
        assertEquals("Charging, 50%", text(a._tvInfo));
        assertTrue(played(a, '1'));
        KeyPlayer.play(a, "13");
        // "13" is a wrong tune; it and four more make five wrong tries, which start the 30-second
        // suspension shown on the info line.
        assertEquals("Wrong pattern", text(a._tvInfo));
        for (int i = 0; i < 4; i++)
            KeyPlayer.play(a, "13");
        assertEquals("Charging, 50% - Try again in 30 seconds", text(a._tvInfo));
        // During the suspension even the right tune does not unlock.
        KeyPlayer.play(a, "135");
        assertFalse(a.isFinishing());
        // Once the 30 seconds have passed, the line returns to the battery state and the right
        // tune unlocks.
        TestApp.later(30000);
        assertEquals("Charging, 50%", text(a._tvInfo));
        KeyPlayer.play(a, "135");
        assertTrue(a.isFinishing());
    }

    @Test
    public void unlockingGivesTheAudioBackToTheDevice() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ActivityController<LockScreenActivity> c = screenOff(false).setup();
        // While shown, the lock holds the audio in communication mode; after unlock and teardown
        // the mode is normal again and the speakerphone is off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        KeyPlayer.play(c.get(), "135");
        c.pause().stop().destroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void withoutQuickUnlockTheConfirmButtonChecks() {
        HelperClass.writeBooleanToFile(R.string.FileValueConfirmButton, false);
        LockScreenActivity a = lock(false);
        View confirm = a.findViewById(R.id.ButtonConfirm);
        // one key is no tune: not counted as wrong
        KeyPlayer.play(a, "1");
        confirm.performClick();
        assertEquals("Charging, 50%", text(a._tvInfo));
        // With quick unlock off, the right tune alone does not unlock; the confirm click then
        // does.
        KeyPlayer.play(a, "135");
        assertFalse(a.isFinishing());
        confirm.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theScreenOnWithinTheAutoLockDelayDismissesTheLock() {
        // The delay of 5 seconds puts startTime about 5000 ms ahead of now; the range (4000, 5000]
        // allows for the time that passes before the check, such as 4990 ms left after 10 ms.
        HelperClass.writeIntToFile(R.string.FileValueAutomaticallyDelayLock, 5);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        ActivityController<LockScreenActivity> c = screenOff(false);
        long delay = c.getIntent().getLongExtra("startTime", 0) - System.currentTimeMillis();
        assertTrue(delay > 4000 && delay <= 5000);
        LockScreenActivity a = c.setup().get();
        assertFalse(a.isFinishing());
        // The screen coming on within the delay, followed by the lock restarting, finishes the
        // lock without a tune.
        c.pause().stop();
        shadowOf(power).setIsInteractive(true);
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        c.restart();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOpensThePinPadAndThePinUnlocks() {
        HelperClass.writeStringToFile(R.string.FileValuePIN, "2580");
        // The PIN drawer needs both a stored PIN and the fallback enabled.
        HelperClass.writeBooleanToFile(R.string.FileValueFallBack, true);
        LockScreenActivity a = lock(false);
        back(a);
        frames(a);
        // Back opens the PIN drawer, which is checked only once its slide has been drawn through.
        assertTrue(a.mDrawerLayout.isDrawerOpen(a.pin_view));
        for (char digit : "2580".toCharArray())
            find(a.pin_view, "" + digit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theSlideCoverShowsAndASlideRemovesIt() {
        LockScreenActivity a = lock(true);
        View cover = a.findViewById(R.id.slideToUnlock);
        // The cover repeats the current time shown on the lock.
        assertNotNull(find(cover, text(a._tvTime)));
        long t = android.os.SystemClock.uptimeMillis();
        // A horizontal drag at height 200, from x 10 through 200 to 300, is enough to slide the
        // cover away.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 300}})
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 200, 0));
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void theProximitySensorNearEntersPocketModeAndFarLeavesIt() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        LockScreenActivity a = lock(false);
        View window = a.mView.getRootView();
        // A distance of 0 counts as near: the "Pocket mode" text is shown and keys are silent,
        // while 5 counts as far and restores both.
        for (float distance : new float[]{0, 5, 0}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{distance}).build());
            assertEquals(distance == 0, find(window, "Pocket mode") != null);
            assertEquals(distance != 0, played(a, '1'));
        }
        // pressing back three times leaves pocket mode for good
        for (int i = 0; i < 3; i++)
            back(a);
        assertNull(find(window, "Pocket mode"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0}).build());
        assertTrue(played(a, '1'));
    }

    @Test
    public void aRingingCallMutesAndStepsAside() {
        LockScreenActivity a = lock(false);
        TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call marks the date line as muted and detaches the overlay; an idle call state
        // reverses both.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestApp.idle();
        assertTrue(text(a._tvDate).endsWith(" - Muted"));
        assertFalse(a.mView.isAttachedToWindow());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestApp.idle();
        assertFalse(text(a._tvDate).endsWith(" - Muted"));
        assertTrue(a.mView.isAttachedToWindow());
    }

    @Test
    public void theMuteButtonIsForAdFreeOnly() {
        LockScreenActivity a = lock(false);
        View mute = a.findViewById(R.id.imageButtonMute);
        // Without ad-free, mute only shows the ad-free message and keys keep sounding; with the
        // ad-free flag stored, the same click mutes them.
        mute.performClick();
        assertNotNull(find(a.mView.getRootView(), "comes with the ad-free version"));
        assertTrue(played(a, '1'));
        HelperClass.writeBooleanToFile(R.string.FileValueAdFree, true);
        mute.performClick();
        assertTrue(text(a._tvDate).endsWith(" - Muted"));
        assertFalse(played(a, '1'));
    }

    @Test
    public void fiveTapsOnTheClockStartARecovery() {
        HelperClass.writeStringToFile(R.string.FileValuePIN, "2580");
        HelperClass.writeBooleanToFile(R.string.FileValueStartService, true);
        LockScreenActivity a = lock(false);
        // Five clock taps with the lock service on start recovery: the prompt reads Recovery and
        // the PIN drawer opens.
        for (int i = 0; i < 5; i++)
            a.findViewById(R.id.ClickableViewClock).performClick();
        frames(a);
        assertTrue(text(a._tvTime).startsWith("Recovery"));
        assertTrue(a.mDrawerLayout.isDrawerOpen(a.pin_view));
        for (char digit : "2580".toCharArray())
            find(a.pin_view, "" + digit).performClick();
        assertTrue(a.isFinishing());
        // Settings then turns the lock off
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxStartService)).isChecked());
        assertFalse(HelperClass.readBooleanFromFile(R.string.FileValueStartService));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
