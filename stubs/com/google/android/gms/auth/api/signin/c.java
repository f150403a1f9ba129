// Stand-in for Google sign-in's GoogleSignInClient: not served by the registries here; signs in
// through the account stored on this machine.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import java.util.function.Function;

public class c extends com.google.android.gms.common.api.c {

    /** The converter from a sign-in result to its account. */
    public static final Function<d, GoogleSignInAccount> a = result -> result.getSignInAccount();

    /** The sign-in implementations. */
    public static final class b {

        /** Sign-in through the account store on this machine, the only one here. */
        public static final int c = 1;

        private b() {
        }
    }

    /** The client's sign-in options. */
    public final GoogleSignInOptions d;

    c(Activity activity, GoogleSignInOptions options) {
        super(activity, null);
        this.d = options;
    }

    /** The sign-in implementation in use. */
    public int a() {
        return b.c;
    }
}
