/*
 * Stand-in for the Play Store's billing service: no store can be reached here. It answers unpaid:
 * nothing is owned and nothing can be bought, unless a test's own call marks a product owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    static final int BILLING_UNAVAILABLE = 3;
    private static final Set<String> ownedForTests = new LinkedHashSet<>();

    /** For tests only: marks a product owned, as a restored purchase would be. */
    public static void ownForTest(String sku) {
        ownedForTests.add(sku);
    }

    /** For tests only: owns nothing again. */
    public static void resetForTest() {
        ownedForTests.clear();
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        for (String sku : ownedForTests) {
            items.add(sku);
            try {
                data.add(new JSONObject().put("packageName", packageName).put("productId", sku)
                        .put("purchaseState", 0).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    /** There is no store to pay in: the answer is always that billing is unavailable. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return bundle;
    }
}
