// Stand-in for Google Play services' Preconditions: not served by the registries here.
package com.google.android.gms.common.internal;

public final class am {

    private am() {
    }

    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
