/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service can be reached
 * here. Only the members the app calls; no network, nothing is fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        childDirected = builder.childDirected;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public static final class Builder {
        private boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
