// Stand-in for Google Play Games' InvitationsClient: not served by the registries here. No other
// player on this machine sends invitations, so nothing is called back through a registered
// callback; a test plays an inviting player by calling the callback the game holds.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.c;

public final class InvitationsClient extends c {

    InvitationsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /** registerInvitationCallback */
    public void a(com.google.android.gms.games.multiplayer.c callback) {
    }

    /** unregisterInvitationCallback */
    public void b(com.google.android.gms.games.multiplayer.c callback) {
    }
}
