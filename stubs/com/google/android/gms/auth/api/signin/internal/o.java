// Stand-in for Google sign-in's account Storage: not served by the registries here. Keeps the
// signed-in account of the player on this machine for the life of the process (the sign-in
// result that stores it comes without a context, so it is held here rather than in preferences).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class o {

    private static final o STORAGE = new o();

    private GoogleSignInAccount account;

    private o() {
    }

    /** getInstance */
    public static o a(Context context) {
        return STORAGE;
    }

    /** The stored account, or null when no one is signed in. */
    public synchronized GoogleSignInAccount b() {
        return account;
    }

    public synchronized void save(GoogleSignInAccount account) {
        this.account = account;
    }

    public synchronized void clear() {
        account = null;
    }
}
