/*
 * Checks the PIN fallback and owner-info settings: ticking the fallback with no PIN stored opens
 * SetPinActivity under request code 7, and the tick follows whether a PIN was saved. Owner info is
 * then seen through the info line of a directly built LockScreenActivity.
 */
package com.zalveto.musiclockscreen.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PinAndOwnerInfoTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the static try state stops a suspension left by LockScreenTest from changing
        // the lock's info line here.
        TestApp.registerBilling();
        LockScreenTest.clearTries();
    }

    @Test
    public void fallbackWithoutPinAsksForOneRefusesEmptyAndStaysTicked() {
        // With no PIN stored, the fallback tick first asks for one; an empty PIN is refused with a
        // toast, keeps the screen open and stores nothing.
        SettingActivity s = SettingsTest.open();
        s.findViewById(R.id.checkBoxFallback).performClick();
        IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(7, asked.requestCode);
        SetPinActivity p = Robolectric.buildActivity(SetPinActivity.class, asked.intent).setup().get();
        p.findViewById(R.id.buttonSavePin).performClick();
        assertEquals(p.getString(R.string.pinEmpty), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        assertFalse(HelperClass.isFileContainsValue(R.string.FileValuePIN));

        ((EditText) p.findViewById(R.id.editTextPin)).setText("2468");
        // A non-empty PIN finishes the screen, and its result keeps the fallback ticked, both
        // stored and on a fresh Settings.
        p.findViewById(R.id.buttonSavePin).performClick();
        assertTrue(p.isFinishing());
        shadowOf(s).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("2468", HelperClass.readStringFromFile(R.string.FileValuePIN));
        assertTrue(HelperClass.readBooleanFromFile(R.string.FileValueFallBack));
        assertTrue(SettingsTest.checked(SettingsTest.open(), R.id.checkBoxFallback));
    }

    @Test // the PIN screen left without a PIN
    public void fallbackIsUntickedWhenNoPinWasSet() {
        SettingActivity s = SettingsTest.open();
        s.findViewById(R.id.LinearLayoutSetPin).performClick();
        assertEquals(SetPinActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.checkBoxFallback).performClick();
        IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(SettingsTest.checked(s, R.id.checkBoxFallback));
        assertFalse(HelperClass.readBooleanFromFile(R.string.FileValueFallBack));
    }

    /**
     * Builds a lock with no intent, lets pending work run and returns its info line.
     */
    static String lockInfoLine() {
        LockScreenActivity l = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        TestApp.idle();
        return l._tvInfo.getText().toString();
    }

    @Test
    public void ownerInfoShowsOnLockScreenOnlyWhenTicked() {
        // The sticky battery broadcast has a level of 80 and no charging status, so the line
        // starts with just "80%".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        SettingActivity s = SettingsTest.open();
        s.findViewById(R.id.LinearLayoutOwnerInfo).performClick();
        Intent ownerInfo = shadowOf(s).getNextStartedActivity();
        OwnerInfoActivity o = Robolectric.buildActivity(OwnerInfoActivity.class, ownerInfo).setup().get();
        o.findViewById(R.id.checkBoxShowOwnerInfo).performClick();
        ((EditText) o.findViewById(R.id.editTextOwnerInfo)).setText("Call 555 0100");
        assertEquals("80% - Call 555 0100", lockInfoLine());

        // A reopened screen shows the stored tick and text; unticking removes the text from the
        // lock's line.
        o = Robolectric.buildActivity(OwnerInfoActivity.class, ownerInfo).setup().get();
        CheckBox show = (CheckBox) o.findViewById(R.id.checkBoxShowOwnerInfo);
        assertTrue(show.isChecked());
        assertEquals("Call 555 0100", ((EditText) o.findViewById(R.id.editTextOwnerInfo)).getText().toString());
        show.performClick();
        assertEquals("80%", lockInfoLine());
    }
}
