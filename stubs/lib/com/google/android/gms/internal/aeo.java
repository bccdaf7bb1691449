/*
 * Stand-in for the ads SDK's internal ad delegate under its obfuscated name. The ad service is
 * not rebuilt: every call is accepted and does nothing.
 */
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.b;

public class aeo {
    public aeo(Context context) {
    }

    public void a() {
    }

    public void a(AdListener listener) {
    }

    public void a(abw listener) {
    }

    public void a(AdRequest request) {
    }

    public void a(b listener) {
    }

    public void a(String adUnitId) {
    }

    public void a(boolean immersive) {
    }

    public void b(boolean enabled) {
    }
}
