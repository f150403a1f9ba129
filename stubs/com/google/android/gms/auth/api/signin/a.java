// Stand-in for Google sign-in's GoogleSignIn: not served by the registries here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class a {

    private a() {
    }

    /** getClient */
    public static c a(Activity activity, GoogleSignInOptions options) {
        return new c(activity, options);
    }
}
