/*
 * Drives the app's instrument screens under Robolectric, starting from the Settings screen. It
 * covers setting and confirming a key tune through the change-password row, the verify-then-set
 * chains that a new instrument or first key starts, and practice mode. Each test clicks or selects
 * in a fresh SettingActivity, takes the intent that Settings started and opens its target with
 * open, which also reports the instrument's sounds as loaded. KeyPlayer touches the keys, and
 * results are read from the prompt line, the latest dialog or toast, and the values HelperClass
 * reads back from its files.
 */
package com.zalveto.musiclockscreen.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.TestApp;
import com.zalveto.musiclockscreen.instruments.Instrument;
import com.zalveto.musiclockscreen.keys.Key;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The pattern, the instrument settings and practice, from Settings on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstrumentScreensTest {
    /**
     * The Settings screen every test starts from; next and answer read the intents it has started,
     * and each read consumes one intent.
     */
    private SettingActivity settings;

    /**
     * Order matters: the static state and the AsyncTask executor must be reset before Settings
     * opens, because anything Settings starts while opening must see them.
     */
    @Before
    public void openSettings() {
        // A spinner tells its listener once, as on a device (Robolectric's default tells it twice).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Static state left by earlier tests. The AsyncTask that loads sounds runs on this thread.
        BaseSettingsActivity.instruments = null;
        // Clearing the shared sound pool and the recorded first key means the check in open always
        // sees a fresh state; a resource id is never -1, so it never matches a key's sound.
        Instrument.soundPool = null;
        Instrument.firstKeyId = -1;
        // With Runnable::run as the executor, an AsyncTask's background work runs synchronously
        // inside execute, so loading has finished when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApp.registerBilling();
        // From here on, settings is the activity whose started intents next and answer take.
        settings = SettingsTest.open();
    }

    @After
    public void restore() {
        // Clearing the property gives later test classes Robolectric's default spinner behaviour
        // again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The pool and first key are static, so they are reset again here so that no later test
        // sees this test's sounds.
        Instrument.soundPool = null;
        Instrument.firstKeyId = -1;
    }

    /** Opens the screen the app asked for; a key screen's sounds finish loading, as on a device. */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails here if the app navigated elsewhere, rather than building the expected screen from
        // an intent meant for another one.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its layout and instrument
        // exist before any keys are touched.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Only instrument screens have a mainInstrument; for any other screen ins is null and the
        // loading step is skipped.
        Instrument ins = a instanceof InstrumentBaseActivity ? ((InstrumentBaseActivity) a).mainInstrument : null;
        // A screen whose instrument failed to load has no keys, and one whose first key's sound
        // equals Instrument.firstKeyId skips the notifications; otherwise each key's sound is
        // reported to the shadow SoundPool as loaded successfully.
        if (ins != null && !ins.keys.isEmpty() && Instrument.firstKeyId != ins.keys.get(0).keySound)
            for (Key key : ins.keys)
                shadowOf(Instrument.soundPool).notifyResourceLoaded(key.keySound, true);
        TestApp.idle();
        return a;
    }

    /**
     * Opens the activity that Settings last launched with a plain startActivity;
     * getNextStartedActivity removes it from the shadow's queue.
     */
    private <T extends Activity> T next(Class<T> cls) {
        return open(cls, shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Each call clicks the row again and consumes a new intent, so two calls open two separate
     * screens.
     */
    private ModifyAndVerifyPasswordActivity changePassword() {
        settings.findViewById(R.id.LinearLayoutChangePassword).performClick();
        return next(ModifyAndVerifyPasswordActivity.class);
    }

    /**
     * On these screens _tvTime holds the prompt, such as the insert or confirm text, rather than a
     * time.
     */
    private static String title(InstrumentBaseActivity a) {
        return a._tvTime.getText().toString();
    }

    /**
     * Returns the title of the most recent alert dialog of the test, or null if none has been
     * shown, so an earlier dialog is still returned until a newer one replaces it.
     */
    private static String dialog() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Resolves the expected text from resources, so the assertions follow whatever strings the app
     * ships.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void changePasswordRowSetsATuneOnThePiano() {
        ModifyAndVerifyPasswordActivity a = changePassword();
        assertEquals("Piano", a.mainInstrument.name);
        assertEquals(s(R.string.insertNewPassword), title(a));
        KeyPlayer.play(a, "135");
        assertEquals(s(R.string.confirmPassword), title(a));
        KeyPlayer.play(a, "135");
        // The stored pattern is the key names in the order they were played.
        assertEquals("135", HelperClass.readStringFromFile(R.string.FileValuePattern));
        assertEquals(s(R.string.success) + "\n" + s(R.string.passwordChanged), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutQuickUnlockTheTitleEndsAboveTheKeys() {
        // With quick unlock off before the screen opens, the prompt line must sit entirely above
        // the keys' surface.
        HelperClass.writeBooleanToFile(R.string.FileValueConfirmButton, false);
        ModifyAndVerifyPasswordActivity a = changePassword();
        assertTrue(a._tvTime.getBottom() <= a.findViewById(R.id.tableRow1).getTop());
    }

    @Test
    public void aNewTuneMustBeLongerThanOneKeyAndPlayedTheSameTwice() {
        ModifyAndVerifyPasswordActivity a = changePassword();
        KeyPlayer.play(a, "1");
        assertEquals(s(R.string.tooShortPassword), dialog());
        KeyPlayer.play(a, "135");
        KeyPlayer.play(a, "246");
        assertEquals(s(R.string.dosntMatch), dialog());
        assertEquals(s(R.string.insertNewPassword), title(a));
        KeyPlayer.play(a, "246");
        assertEquals(s(R.string.confirmPassword), title(a));
        KeyPlayer.play(a, "246");
        assertEquals("246", HelperClass.readStringFromFile(R.string.FileValuePattern));
    }

    @Test
    public void changingAStoredTuneWhileTheLockIsOnAsksForTheOldOneFirst() {
        HelperClass.writeStringToFile(R.string.FileValuePattern, "135");
        assertEquals(s(R.string.insertNewPassword), title(changePassword()));
        HelperClass.writeBooleanToFile(R.string.FileValueStartService, true);
        // With the service on, a fresh screen first asks insertPassword; a wrong tune keeps that
        // prompt, and only the stored "135" moves on to insertNewPassword.
        ModifyAndVerifyPasswordActivity a = changePassword();
        assertEquals(s(R.string.insertPassword), title(a));
        KeyPlayer.play(a, "246");
        assertEquals(s(R.string.wrongPassword), dialog());
        assertEquals(s(R.string.insertPassword), title(a));
        KeyPlayer.play(a, "135");
        assertEquals(s(R.string.insertNewPassword), title(a));
    }

    /** What the child screen answered goes back to Settings, which may start the next one. */
    private IntentForResult answer(Activity child, IntentForResult asked) {
        shadowOf(settings).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    @Test
    public void pickingDrumsWithATuneStoredVerifiesItThenSetsANewOne() {
        HelperClass.writeStringToFile(R.string.FileValuePattern, "135");
        ((Spinner) settings.findViewById(R.id.SpinnerInstruments)).setSelection(1);
        TestApp.idle();
        IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        // Request code 4 with verifyPassword set is the check of the stored tune that precedes the
        // change.
        assertEquals(4, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("verifyPassword", false));
        ModifyAndVerifyPasswordActivity verify = open(ModifyAndVerifyPasswordActivity.class, asked.intent);
        assertEquals(s(R.string.insertPassword), title(verify));
        KeyPlayer.play(verify, "135");
        // A correct tune finishes the check screen; answer then passes its result back to
        // Settings.
        assertTrue(verify.isFinishing());
        asked = answer(verify, asked);
        // Once the tune is verified, Settings asks for a new one under request code 5, naming the
        // chosen instrument.
        assertEquals(5, asked.requestCode);
        assertEquals("Drums", asked.intent.getStringExtra("newInstrument"));
        // The set screen plays the new instrument, so the tune "126" is entered on drum keys.
        ModifyAndVerifyPasswordActivity set = open(ModifyAndVerifyPasswordActivity.class, asked.intent);
        assertEquals("Drums", set.mainInstrument.name);
        KeyPlayer.play(set, "126");
        KeyPlayer.play(set, "126");
        // null means setting the tune ends the chain and nothing further is started.
        assertNull(answer(set, asked));
        assertEquals("126", HelperClass.readStringFromFile(R.string.FileValuePattern));
        assertEquals("Drums", HelperClass.readStringFromFile(R.string.FileValueInstrument));
        // Switching the instrument leaves the first key and the sound set at 0.
        assertEquals(0, HelperClass.readIntFromFile(R.string.FileValueStartKey));
        assertEquals(0, HelperClass.readIntFromFile(R.string.FileValueSounds));
    }

    @Test
    public void choosingAFirstKeyWithATuneStoredVerifiesItThenSetsANewOne() {
        HelperClass.writeStringToFile(R.string.FileValuePattern, "135");
        Spinner keys = (Spinner) settings.findViewById(R.id.SpinnerKeys);
        keys.setSelection(2);
        TestApp.idle();
        IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2, asked.requestCode);
        // Backing out of the check keeps the stored first key.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(0, keys.getSelectedItemPosition());
        keys.setSelection(2);
        TestApp.idle();
        asked = shadowOf(settings).getNextStartedActivityForResult();
        ModifyAndVerifyPasswordActivity verify = open(ModifyAndVerifyPasswordActivity.class, asked.intent);
        KeyPlayer.play(verify, "135");
        asked = answer(verify, asked);
        // After a verified tune the new one is asked for under request code 3, with the chosen
        // first key already applied.
        assertEquals(3, asked.requestCode);
        ModifyAndVerifyPasswordActivity set = open(ModifyAndVerifyPasswordActivity.class, asked.intent);
        // With first key 2, key '3' sounds piano_05.
        assertEquals("piano_05", set.getResources().getResourceEntryName(KeyPlayer.key(set, '3').keySound));
        KeyPlayer.play(set, "345");
        KeyPlayer.play(set, "345");
        assertNull(answer(set, asked));
        assertEquals("345", HelperClass.readStringFromFile(R.string.FileValuePattern));
        // The chosen spinner position is what is stored as the start key.
        assertEquals(2, HelperClass.readIntFromFile(R.string.FileValueStartKey));
    }

    /**
     * Draws the laid-out keys' surface into a bitmap of the same size, so comparing two shots with
     * sameAs detects any change in pixels; real pixels need the NATIVE graphics mode the class
     * runs in, and a zero width or height would make createBitmap throw.
     */
    private static Bitmap shot(InstrumentBaseActivity a) {
        View keys = a.findViewById(R.id.tableRow1);
        Bitmap b = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(b));
        return b;
    }

    /** Touching the key marks it on screen and plays the named sound; lifting unmarks it. */
    private static void tap(InstrumentBaseActivity a, char name, String sound) {
        // The keys at rest are the reference: a press must change it and a release must restore it
        // exactly.
        Bitmap rest = shot(a);
        KeyPlayer.press(a, name);
        assertFalse(shot(a).sameAs(rest));
        Key key = KeyPlayer.key(a, name);
        assertEquals(sound, a.getResources().getResourceEntryName(key.keySound));
        // wasResourcePlayed checks the shadow pool's play history, so the sound counts even though
        // nothing is heard.
        assertTrue(shadowOf(Instrument.soundPool).wasResourcePlayed(key.keySound));
        KeyPlayer.release(a);
        assertTrue(shot(a).sameAs(rest));
    }

    /**
     * Opens a custom practice screen for the given instrument and first key, choosing the
     * instrument at its index in BaseSettingsActivity.instruments, which the spinner's positions
     * are taken to follow.
     */
    private PracticeModeActivity practice(String instrument, int firstKey) {
        settings.findViewById(R.id.ButtonPracticeModeCustom).performClick();
        PracticeSettingActivity choose = next(PracticeSettingActivity.class);
        ((Spinner) choose.findViewById(R.id.SpinnerInstruments)).setSelection(BaseSettingsActivity.instruments.indexOf(instrument));
        // Idling after each selection lets the spinner's listener act before the next control is
        // set.
        TestApp.idle();
        ((Spinner) choose.findViewById(R.id.SpinnerKeys)).setSelection(firstKey);
        TestApp.idle();
        choose.findViewById(R.id.ButtonStart).performClick();
        // Start launches practice from the choosing screen, so the intent is read from that
        // screen's shadow and not from Settings.
        return open(PracticeModeActivity.class, shadowOf(choose).getNextStartedActivity());
    }

    /**
     * In practice, playing any keys records nothing in clicks and never finishes the screen,
     * whatever the stored tune.
     */
    private static void playsWithoutCheck(PracticeModeActivity a, String keys) {
        assertEquals(s(R.string.practiceMode), title(a));
        KeyPlayer.play(a, keys);
        assertEquals("", a.clicks);
        assertFalse(a.isFinishing());
    }

    @Test
    public void practicePlaysTheCurrentOrAChosenInstrumentWithoutACheck() {
        // The current-instrument button opens practice on the stored instrument, Piano by default.
        settings.findViewById(R.id.ButtonPracticeModeCurrent).performClick();
        PracticeModeActivity current = next(PracticeModeActivity.class);
        assertEquals("Piano", current.mainInstrument.name);
        playsWithoutCheck(current, "1357");
        tap(current, 'a', "piano_02");
        // With Drums and first key 1, each key k sounds drum_ followed by the next digit, so '1'
        // gives drum_2 and '6' gives drum_7.
        PracticeModeActivity drums = practice("Drums", 1);
        assertEquals("Drums", drums.mainInstrument.name);
        playsWithoutCheck(drums, "123456");
        for (char k = '1'; k <= '6'; k++)
            tap(drums, k, "drum_" + (char) (k + 1));
    }

    @Test
    public void xylophoneBarsAreLaidOutAndEachMarksAndSoundsItsOwnNote() {
        // With first key 1, bars '1' to '8' sound xylophone_2 to xylophone_9, one step above the
        // bar's own name, and each bar must mark and play on its own.
        PracticeModeActivity xylophone = practice("Xylophone", 1);
        for (char k = '1'; k <= '8'; k++)
            tap(xylophone, k, "xylophone_" + (char) (k + 1));
    }

    @Test
    public void anInstrumentThatDoesNotLoadShowsTheErrorAndCloses() {
        // A sound set the stored instrument lacks (drums have one) yields no keys.
        HelperClass.writeStringToFile(R.string.FileValueInstrument, "Drums");
        // Sound set 1 is one the drums lack, so the instrument loads with no keys.
        HelperClass.writeIntToFile(R.string.FileValueSounds, 1);
        settings.findViewById(R.id.ButtonPracticeModeCurrent).performClick();
        // Practice finishes at once, with both an error toast and a loading-error dialog.
        assertTrue(next(PracticeModeActivity.class).isFinishing());
        assertEquals(s(R.string.error_loading_instrument), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.loadingError), dialog());
        // The change-password screen fails the same way, since it loads the same stored
        // instrument.
        assertTrue(changePassword().isFinishing());
    }
}
