// Stand-in for Google Play Games' InvitationsClient: not served by the registries here. The
// callbacks the game registers are kept service-wide in registeredCallbacks (register adds,
// unregister removes); no other player on this machine sends invitations, so a test plays an
// inviting player by calling the callbacks that are registered.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.c;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class InvitationsClient extends c {

    /** The invitation callbacks registered on this machine. */
    public static final Set<com.google.android.gms.games.multiplayer.c> registeredCallbacks =
            new CopyOnWriteArraySet<com.google.android.gms.games.multiplayer.c>();

    InvitationsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /** registerInvitationCallback */
    public void a(com.google.android.gms.games.multiplayer.c callback) {
        registeredCallbacks.add(callback);
    }

    /** unregisterInvitationCallback */
    public void b(com.google.android.gms.games.multiplayer.c callback) {
        registeredCallbacks.remove(callback);
    }
}
