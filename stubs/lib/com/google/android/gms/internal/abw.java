/*
 * Stand-in for an ads SDK internal listener type under its obfuscated name.
 */
package com.google.android.gms.internal;

public interface abw {
}
