// Stand-in for Google Play Games' Games entry point (its clients): not served by the registries
// here; answers as the service would for one player on this machine.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.achievement.Achievements;

public final class d_2 {

    private d_2() {
    }

    /** Achievements */
    public static final Achievements g = new Achievements();

    /** The leaderboards client. */
    public static c a(Activity activity, GoogleSignInAccount account) {
        return new c(activity, account);
    }

    /** getInvitationsClient */
    public static InvitationsClient b(Activity activity, GoogleSignInAccount account) {
        return new InvitationsClient(activity, account);
    }

    /** getRealTimeMultiplayerClient */
    public static r c(Activity activity, GoogleSignInAccount account) {
        return new r(activity, account);
    }

    /** getPlayersClient */
    public static PlayersClient d(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity, account);
    }

    /** getGamesClient */
    public static c e(Activity activity, GoogleSignInAccount account) {
        return new c(activity, account);
    }
}
