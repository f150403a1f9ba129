// Stand-in for Google sign-in's GoogleSignInResult: not served by the registries here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class d {

    /** The result's status. */
    public final Status a;

    private final GoogleSignInAccount account;

    public d(Status status, GoogleSignInAccount account) {
        this.a = status;
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
