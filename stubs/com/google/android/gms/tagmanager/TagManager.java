/*
 * Stand-in for Google Tag Manager (com.google.android.gms.tagmanager, .common.api): no server can
 * be reached here, so the bundled default container, a raw JSON object of keys and values, is
 * what it serves. Only the members the app calls.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

public final class TagManager {
    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    /**
     * There is no saved or downloaded container here, so the holder serves the default one.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<>(new ContainerHolder(context, containerId, defaultContainerResourceId));
    }
}
