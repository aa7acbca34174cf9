package com.zalveto.musiclockscreen.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Spinner;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.gms.ads.AdView;
import com.zalveto.baselockscreen.SlideToUnlockView;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.TestApp;
import com.zalveto.musiclockscreen.receiver.LockScreenReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.registerBilling();
        // The field is static and is cleared so that one test's instrument list cannot reach the
        // next test.
        BaseSettingsActivity.instruments = null;
    }

    /**
     * row is a view id clicked in from. The class assertion catches a row that opens a different
     * screen.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        from.findViewById(row).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private LockScreenActivity lock() {
        // The receiver is called directly, with no registration, and whatever activity it started
        // is built.
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        return Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static View banner(Activity a) {
        ViewGroup main = (ViewGroup) a.findViewById(R.id.LinearLayout_main_setting);
        return main.getChildAt(main.getChildCount() - 1);
    }

    @Test
    public void bannerInterstitialAndLockAdFollowTheContainer() {
        SettingActivity s = SettingsTest.open();
        assertTrue(banner(s) instanceof AdView);
        assertEquals(View.VISIBLE, banner(s).getVisibility());
        // The stored interstitial interval reads back as 2.
        assertEquals(2, HelperClass.readIntFromFile(R.string.FileValueInterstitialAdInterval));
        // With interval 2, the counts 0, 1, 1, 2 mean an interstitial is logged after the second
        // and fourth screens. The lock counts 0, 0, 1 mean only the third lock's slide view holds
        // an ad.
        assertArrayEquals(new int[]{0, 1, 1, 2}, practiceAndPasswordScreens(s, 1));
        assertArrayEquals(new int[]{0, 0, 1}, locks());
    }

    /** Interstitials shown so far after each of 4 screens, practice and password in turn; each has banners. */
    private static int[] practiceAndPasswordScreens(SettingActivity s, int banners) {
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) {
            Activity a = i % 2 == 0 ? open(s, R.id.ButtonPracticeModeCurrent, PracticeModeActivity.class)
                    : open(s, R.id.LinearLayoutChangePassword, ModifyAndVerifyPasswordActivity.class);
            assertEquals(banners, ((ViewGroup) a.findViewById(R.id.LinearLayoutAdView)).getChildCount());
            // Log lines under the InterstitialAd tag are counted as the interstitials shown so
            // far.
            shown[i] = ShadowLog.getLogsForTag("InterstitialAd").size();
        }
        return shown;
    }

    /** The ads in the slide view of each of 3 locks. */
    private int[] locks() {
        int[] ads = new int[3];
        for (int i = 0; i < 3; i++)
            ads[i] = ((SlideToUnlockView) lock().findViewById(R.id.slideToUnlock)).getLinearLayoutAdView().getChildCount();
        return ads;
    }

    @Test
    public void storeRestoresAdFreeAndInstrumentOnce() {
        // Owning general_support restores ad-free, and owning instrument_drums restores the Drums
        // instrument.
        InAppBillingStandIn.ownForTest("general_support");
        InAppBillingStandIn.ownForTest("instrument_drums");
        SettingActivity s = SettingsTest.open();
        assertTrue(HelperClass.readBooleanFromFile(R.string.FileValueAdFree));
        assertEquals(View.GONE, s.findViewById(R.id.LinearLayoutAdFree).getVisibility());
        assertEquals(View.GONE, banner(s).getVisibility());
        assertTrue(s.findViewById(R.id.checkBoxCustomizationShowToolbar).isClickable());
        assertTrue(s.findViewById(R.id.checkBoxCustomizationShowSlide).isClickable());
        // A second settings screen is opened so that Drums must appear once in total, not once for
        // each open.
        Adapter list = ((Spinner) SettingsTest.open().findViewById(R.id.SpinnerInstruments)).getAdapter();
        int drums = 0;
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i).equals("Drums"))
                drums++;
        assertEquals(1, drums);
        String stored = HelperClass.readStringFromFile(R.string.FileValuePurchasedInstruments);
        // Equal first and last indexes mean Drums is stored only once.
        assertEquals(stored.indexOf("Drums"), stored.lastIndexOf("Drums"));
        assertTrue(stored.contains("Drums"));
    }

    @Test
    public void adFreeShowsNoAds() {
        InAppBillingStandIn.ownForTest("general_support");
        // The second open is the one checked, after the first has already stored ad-free.
        SettingsTest.open();
        SettingActivity s = SettingsTest.open();
        assertFalse(banner(s) instanceof AdView);
        // Ad-free means no banner on any screen, no interstitials and no lock ads.
        assertArrayEquals(new int[4], practiceAndPasswordScreens(s, 0));
        assertArrayEquals(new int[3], locks());
    }

    @Test
    public void withoutAdFreeEveryPaidRowEndsInNetworkError() {
        SettingActivity s = SettingsTest.open();
        String error = s.getString(R.string.error_network);
        // These are the ad-free row, the background row and the toolbar row. Without the product,
        // each must end in the network error toast and start nothing.
        for (int row : new int[]{R.id.LinearLayoutAdFree, R.id.LinearLayoutCustomizationBackground, R.id.LinearLayoutCustomizationShowToolbar}) {
            // The toasts are reset so each row's toast is checked on its own.
            ShadowToast.reset();
            s.findViewById(row).performClick();
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.findViewById(R.id.checkBoxCustomizationShowToolbar).isClickable());
        assertFalse(HelperClass.readBooleanFromFile(R.string.FileValueAdFree));
    }
}
