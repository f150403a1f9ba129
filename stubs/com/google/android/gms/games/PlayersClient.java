// Stand-in for Google Play Games' PlayersClient: not served by the registries here; the current
// player is the signed-in account of the player on this machine.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.c;
import com.google.android.gms.tasks.e;

public final class PlayersClient extends c {

    PlayersClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /** getCurrentPlayer: fails when no account is signed in. */
    public e<k> a() {
        if (account == null) {
            return e.failed();
        }
        return e.done(new k(account.getDisplayName(), account.getId()));
    }
}
