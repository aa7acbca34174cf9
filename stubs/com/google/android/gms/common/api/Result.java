/*
 * Stand-in for Google Tag Manager (com.google.android.gms.tagmanager, .common.api): no server can
 * be reached here, so the bundled default container, a raw JSON object of keys and values, is
 * what it serves. Only the members the app calls.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
