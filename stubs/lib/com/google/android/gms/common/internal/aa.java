/*
 * Stand-in for the play services' Preconditions under its obfuscated name.
 */
package com.google.android.gms.common.internal;

public class aa {

    /** checkNotNull. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }
}
