// Stand-in for Google sign-in's GoogleSignInAccount: not served by the registries here. The
// signed-in account of the player on this machine: a display name and an id.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String displayName;
    private final String id;

    public GoogleSignInAccount(String displayName, String id) {
        this.displayName = displayName;
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }
}
