package com.zalveto.musiclockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What the device does around the app in tests: the store's billing service, the passing of time.
 */
public final class TestApp {

    private TestApp() {
    }

    /** The billing stand-in answers as the store's billing service; nothing is owned. */
    public static void registerBilling() {
        InAppBillingStandIn.resetForTest();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingStandIn.class.getName()), new InAppBillingStandIn());
    }

    /** Runs what the main thread has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread, running what falls due. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
