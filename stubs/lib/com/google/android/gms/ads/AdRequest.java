/*
 * Stand-in for the ads SDK's AdRequest and its builders (Builder, and a under its obfuscated
 * names). The ad service is not rebuilt: a request carries nothing.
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

        /** addTestDevice. */
        public Builder b(String deviceId) {
            return addTestDevice(deviceId);
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    public static class a {
        /** addTestDevice. */
        public a b(String deviceId) {
            return this;
        }

        /** build. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
