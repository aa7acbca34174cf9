package com.zalveto.musiclockscreen.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // Settings boxes with the value each stores and its default.
    static final int[] BOXES = {R.id.checkBoxMute, R.id.checkBoxMuteLock, R.id.checkBoxLowSecurity,
            R.id.checkBoxCheckPassword, R.id.checkBoxStartOnBoot, R.id.checkBoxLauncher, R.id.checkBoxFallback,
            R.id.checkBoxCustomizationShowToolbar, R.id.checkBoxCustomizationShowSlide};
    /**
     * The three arrays are parallel: VALUES[i] and DEFAULTS[i] belong to BOXES[i]. The loops index
     * all three by BOXES.length, so the arrays must keep the same length and order.
     */
    static final int[] VALUES = {R.string.FileValueMute, R.string.FileValueMuteLock, R.string.FileValueLowSecurity,
            R.string.FileValueConfirmButton, R.string.FileValueStartOnBoot, R.string.FileValueEnableLauncher,
            R.string.FileValueFallBack, R.string.FileValueShowToolbar, R.string.FileValueShowSlideView};
    static final boolean[] DEFAULTS = {true, false, false, true, false, false, false, true, true};

    /** The launcher screen, opened as the device opens it. */
    static SettingActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume. A second call builds a new
        // activity that reads its state from storage again.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        TestApp.idle();
        return a;
    }

    static boolean checked(SettingActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Tracker.send logs "screen=<name> <hit map>". The hit is a LinkedHashMap, so its keys
        // print in insertion order, for example "{type=event, category=Settings, action=…,
        // label=true}".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            hits.add(item.msg);
        return hits;
    }

    @Before
    public void setUp() {
        TestApp.registerBilling();
    }

    @Test
    public void startStoresContainerIntervalsAndSettingsShowsWrittenDefaults() {
        assertEquals(2, HelperClass.readIntFromFile(R.string.FileValueInterstitialAdInterval));
        assertEquals(3, HelperClass.readIntFromFile(R.string.FileValueLockAdInterval));
        SettingActivity a = open();
        for (int i = 0; i < BOXES.length; i++) {
            // The index is the assertion message, so a failure names the box that broke.
            assertEquals(i + "", DEFAULTS[i], checked(a, BOXES[i]));
            assertEquals(i + "", DEFAULTS[i], HelperClass.readBooleanFromFile(VALUES[i]));
        }
        // These six values must be present in storage after one start, not just read back as a
        // default.
        for (int v : new int[]{R.string.FileValueMute, R.string.FileValueConfirmButton, R.string.FileValueStartOnBoot,
                R.string.FileValueFallBack, R.string.FileValueShowToolbar, R.string.FileValueShowSlideView})
            assertTrue(HelperClass.isFileContainsValue(v));
        assertEquals("Piano", HelperClass.readStringFromFile(R.string.FileValueInstrument));
        assertEquals("Immediately after the screen turns off",
                ((TextView) a.findViewById(R.id.TextBoxAutomatically)).getText().toString());
        // not ad-free: the toolbar and slide boxes cannot be tapped
        assertFalse(a.findViewById(R.id.checkBoxCustomizationShowToolbar).isClickable());
        assertFalse(a.findViewById(R.id.checkBoxCustomizationShowSlide).isClickable());
    }

    @Test
    public void boxesAndAutoLockDelayAreStoredAndShownAgain() {
        // Marked owned before open() so the activity sees the product at start. Without it, the
        // toolbar and slide boxes are not clickable, as the first test shows.
        InAppBillingStandIn.ownForTest("general_support");
        SettingActivity a = open();
        for (int i = 0; i < BOXES.length; i++)
            if (BOXES[i] != R.id.checkBoxFallback)
                a.findViewById(BOXES[i]).performClick();
        a.findViewById(R.id.LinearLayoutAutomatically).performClick();
        // Item 3 is the fourth entry of the delay dialog. The test expects it to store 30 and to
        // show "30 seconds after the screen turns off".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(30, HelperClass.readIntFromFile(R.string.FileValueAutomaticallyDelayLock));

        // A fresh activity, so each box shows what was stored rather than what the first
        // activity's views held.
        SettingActivity b = open();
        for (int i = 0; i < BOXES.length; i++) {
            boolean expected = BOXES[i] == R.id.checkBoxFallback ? false : !DEFAULTS[i];
            assertEquals(i + "", expected, HelperClass.readBooleanFromFile(VALUES[i]));
            assertEquals(i + "", expected, checked(b, BOXES[i]));
        }
        assertEquals("30 seconds after the screen turns off",
                ((TextView) b.findViewById(R.id.TextBoxAutomatically)).getText().toString());
    }

    @Test
    public void aboutRowOpensPopupAndFifthStartAsksForRating() {
        SettingActivity a = open();
        a.findViewById(R.id.LinearLayoutAbout).performClick();
        assertTrue(a.aboutPopupWindow.isShowing());
        assertEquals("Music Lock\n1.0", ((TextView) a.aboutPopupWindow.getContentView()).getText().toString());

        // Starts 2, 3 and 4 show no dialog; together with the first open that makes four. The
        // open() below is the fifth start, and it brings up the rating dialog.
        for (int start = 2; start < 5; start++)
            open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate Music Lock", shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        // The newest hit is the one the negative button sent.
        assertTrue(hits().get(hits().size() - 1).contains("category=RateMyApp, action=Never"));
    }

    @Test
    public void screenViewAndChangedSettingsAreSentToTracker() {
        InAppBillingStandIn.ownForTest("general_support");
        SettingActivity a = open();
        assertTrue(hits().contains("screen=Music Lock {type=screenview}"));
        int[] boxes = {R.id.checkBoxStartOnBoot, R.id.checkBoxCustomizationShowToolbar, R.id.checkBoxMute};
        int[] actions = {R.string.analytics_value_start_on_boot, R.string.analytics_value_show_toolbar,
                R.string.analytics_value_mute};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = (CheckBox) a.findViewById(boxes[i]);
            box.performClick();
            // The label is the box's state after the click. For example, StartOnBoot goes from
            // false to true and logs "label=true".
            assertTrue(hits().contains("screen=Music Lock {type=event, category=Settings, action="
                    + a.getString(actions[i]) + ", label=" + box.isChecked() + "}"));
        }
    }
}
