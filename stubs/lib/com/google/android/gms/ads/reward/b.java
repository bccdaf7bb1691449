/*
 * Stand-in for the ads SDK's RewardedVideoAdListener under its obfuscated name.
 */
package com.google.android.gms.ads.reward;

public interface b {
}
