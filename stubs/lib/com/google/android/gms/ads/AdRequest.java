/*
 * Stand-in for the ads SDK's AdRequest and its Builder. The ad service is not rebuilt: a request
 * carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The request handed to the SDK's internals. */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
