package com.zalveto.musiclockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.activities.KeyPlayer;
import com.zalveto.musiclockscreen.activities.LockScreenActivity;
import com.zalveto.musiclockscreen.activities.ModifyAndVerifyPasswordActivity;
import com.zalveto.musiclockscreen.activities.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Enabling and disabling the lock in Settings, LockService, screen off, boot and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    /**
     * These are the two runtime permissions granted here. Their order matches the two grant
     * results passed later to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.registerBilling();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The broadcast is sticky, so any later receiver registered for ACTION_BATTERY_CHANGED
        // gets it at once. Level 80 is what the lock screen's "80%" text is checked against.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** The next service the app started (the billing bind aside). */
    private Intent started() {
        // The loop passes over started-service intents with no component, such as the billing
        // bind. Callers must therefore expect at least one explicit service start, because every
        // returned intent is dereferenced.
        Intent intent;
        do
            intent = shadowOf(app).getNextStartedService();
        while (intent.getComponent() == null);
        return intent;
    }

    private ServiceController<LockService> run(Intent start) {
        // Runs create() and then onStartCommand with flags 0 and start id 1, so the service's
        // start logic runs as it would on a device.
        return Robolectric.buildService(LockService.class, start).create().startCommand(0, 1);
    }

    /** Plays the tune on the pattern screen Settings started, and hands its answer back. */
    private static void answer(SettingActivity settings, IntentForResult request, String... tunes) {
        // setup() takes the pattern activity through create, start and resume. idle() then runs
        // its posted work before any keys are played.
        ModifyAndVerifyPasswordActivity pattern = Robolectric.buildActivity(ModifyAndVerifyPasswordActivity.class, request.intent).setup().get();
        TestApp.idle();
        for (String tune : tunes)
            KeyPlayer.play(pattern, tune);
        // Delivers the pattern screen's result code and data to Settings' onActivityResult, as the
        // system would once that screen finished.
        shadowOf(settings).receiveResult(request.intent, shadowOf(pattern).getResultCode(), shadowOf(pattern).getResultIntent());
        TestApp.idle();
    }

    @Test
    public void tickingStartServiceAsksForAPatternThenLocksOnScreenOff() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox box = settings.findViewById(R.id.checkBoxStartService);
        box.performClick();
        IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // Setting a new pattern is expected under request code 6. Unticking, which verifies the
        // pattern, is expected under 8.
        assertEquals(6, request.requestCode);
        // "135" is played twice, and the pattern screen takes it as the new pattern.
        answer(settings, request, "135", "135");
        // the permissions' rationale, then the lock's description: OK on both
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Request code 0 shows that the permission request came only after both dialogs were
        // accepted.
        assertEquals(0, shadowOf(settings).getLastRequestedPermission().requestCode);
        // A grant result of 0 is PERMISSION_GRANTED, so both permissions count as granted, the box
        // stays ticked and the start flag is stored.
        settings.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0});
        assertTrue(box.isChecked());
        assertTrue(HelperClass.readBooleanFromFile(R.string.FileValueStartService));

        // Earlier starts are cleared, so only an activity started by the service or by screen off
        // can show up next.
        shadowOf(app).clearNextStartedActivities();
        LockService service = run(started()).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Music Lock", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Touch to open the settings", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SettingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Starting the service on its own opens no lock screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        // A lock screen opened by screen off carries no startTime extra.
        assertFalse(lock.hasExtra("startTime"));
        Activity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        TestApp.idle();
        // The info line begins with the 80% from setUp's sticky battery broadcast.
        assertTrue(((TextView) screen.findViewById(R.id.textViewInfo)).getText().toString().startsWith("80%"));
    }

    @Test
    public void tickingWithoutTheOverlayPermissionAsksForItAlone() {
        // With the overlay permission refused, ticking must show an explanation dialog instead of
        // the pattern screen.
        ShadowSettings.setCanDrawOverlays(false);
        // Because a pattern is already stored, the final tick turns the lock on without opening a
        // pattern screen.
        HelperClass.writeStringToFile(R.string.FileValuePattern, "135");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox box = settings.findViewById(R.id.checkBoxStartService);
        box.performClick();
        TestApp.idle();
        assertFalse(box.isChecked());
        // the box's own listener is not run again by setChecked inside it: no pattern screen
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        // Pressing OK on the dialog sends the user to the system's overlay permission page,
        // started for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        // granted: the next tap turns the lock on
        ShadowSettings.setCanDrawOverlays(true);
        box.performClick();
        assertTrue(HelperClass.readBooleanFromFile(R.string.FileValueStartService));
    }

    @Test
    public void untickingAsksForThePatternThenStopsTheService() {
        // The lock starts out already on, with pattern 135.
        HelperClass.writeStringToFile(R.string.FileValuePattern, "135");
        HelperClass.writeBooleanToFile(R.string.FileValueStartService, true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestApp.idle();
        // The controller is kept so the service can be destroyed later, as the system would do
        // after stopService.
        ServiceController<LockService> service = run(started());
        CheckBox box = settings.findViewById(R.id.checkBoxStartService);

        box.performClick();
        IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // verifyPassword set to true means unticking first checks the stored pattern rather than
        // asking for a new one.
        assertEquals(8, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("verifyPassword", false));
        // backing out of the pattern keeps the lock on
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(box.isChecked());
        assertTrue(HelperClass.readBooleanFromFile(R.string.FileValueStartService));
        // A cancelled check stops nothing.
        assertNull(shadowOf(app).getNextStoppedService());

        box.performClick();
        answer(settings, shadowOf(settings).getNextStartedActivityForResult(), "135");
        assertFalse(box.isChecked());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service is destroyed as the system would after the stop. After that, a screen-off
        // broadcast starts neither a service nor a lock screen.
        service.destroy();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootAndUpgradeStartTheService() {
        HelperClass.writeStringToFile(R.string.FileValuePattern, "135");
        HelperClass.writeBooleanToFile(R.string.FileValueStartService, true);
        // start-on-boot off: the service starts, the lock waits for the screen to go off
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle();
        // The started service is run so that its boot handling takes place.
        run(started());
        assertNull(shadowOf(app).getNextStartedActivity());
        // start-on-boot on: it locks at once
        HelperClass.writeBooleanToFile(R.string.FileValueStartOnBoot, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle();
        run(started());
        // With start-on-boot on, the started service opens the lock screen at once.
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After a package replace, ShowToolbar is set to true, ShowSlideView is stored as false
        // rather than left absent, and the service is started again.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TestApp.idle();
        assertTrue(HelperClass.readBooleanFromFile(R.string.FileValueShowToolbar));
        assertTrue(HelperClass.isFileContainsValue(R.string.FileValueShowSlideView));
        assertFalse(HelperClass.readBooleanFromFile(R.string.FileValueShowSlideView));
        assertEquals(LockService.class.getName(), started().getComponent().getClassName());
        // a choice made before an upgrade stays
        HelperClass.writeBooleanToFile(R.string.FileValueShowToolbar, false);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TestApp.idle();
        assertFalse(HelperClass.readBooleanFromFile(R.string.FileValueShowToolbar));

    }
}
