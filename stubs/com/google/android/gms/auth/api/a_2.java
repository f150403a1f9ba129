// Stand-in for Google sign-in's Auth entry point: not served by the registries here.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class a_2 {

    private a_2() {
    }

    /** GoogleSignInApi */
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
