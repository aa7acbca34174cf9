/*
 * Stand-in for Google Tag Manager (com.google.android.gms.tagmanager, .common.api): no server can
 * be reached here, so the bundled default container, a raw JSON object of keys and values, is
 * what it serves. Only the members the app calls.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * A result that is already there: the callback gets it at once.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
