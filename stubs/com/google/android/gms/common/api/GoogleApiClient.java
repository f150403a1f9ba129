// Stand-in for Google Play services' GoogleApiClient: not served by the registries here. The
// connection of one client, for the signed-in account it was made for.
package com.google.android.gms.common.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GoogleApiClient {

    public final GoogleSignInAccount account;

    public GoogleApiClient(GoogleSignInAccount account) {
        this.account = account;
    }
}
