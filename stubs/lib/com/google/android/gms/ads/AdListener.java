/*
 * Stand-in for the ads SDK's AdListener. The ad service is not rebuilt.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
}
