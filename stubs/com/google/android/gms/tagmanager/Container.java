/*
 * Stand-in for Google Tag Manager (com.google.android.gms.tagmanager, .common.api): no server can
 * be reached here, so the bundled default container, a raw JSON object of keys and values, is
 * what it serves. Only the members the app calls.
 */
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    /** 0 for a missing key. */
    public long getLong(String key) {
        return values.optLong(key, 0);
    }
}
