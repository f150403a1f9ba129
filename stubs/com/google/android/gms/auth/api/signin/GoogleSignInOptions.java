// Stand-in for Google sign-in's GoogleSignInOptions: not served by the registries here.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    /** DEFAULT_GAMES_SIGN_IN */
    public static final GoogleSignInOptions g = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
