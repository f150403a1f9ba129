// Stand-in for Google sign-in's switch map over the sign-in implementations: not served by the
// registries here.
package com.google.android.gms.auth.api.signin;

public final class g {

    private g() {
    }

    /** Indexed by implementation minus one; the one implementation here takes the first case. */
    public static final int[] a = { 1 };
}
