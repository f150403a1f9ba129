// Stand-in for Google Play Games' Achievements: not served by the registries here. Unlocking
// writes the achievement and the player to android.util.Log.
package com.google.android.gms.games.achievement;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Achievements {

    /** unlock */
    public void a(GoogleApiClient client, String id) {
        Log.i("Achievements", "Unlocked " + id + " for player "
                + (client.account == null ? null : client.account.getId()));
    }
}
