// Stand-in for Google Play Games' RealTimeMultiplayerClient: not served by the registries here;
// answers as the service would for one player on this machine.
//
// Rooms are made from the config the game hands in. The config of the last room created or
// joined is kept in lastRoomConfig: a test plays the other online player by calling the listeners
// it holds (its room status callback and message listener). Each reliable message the player
// sends is written to android.util.Log (tag "RealTimeMultiplayer") and answered with status 0.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.multiplayer.g;
import com.google.android.gms.games.multiplayer.realtime.e;
import com.google.android.gms.games.multiplayer.realtime.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class r extends c {

    /** The config of the last room created or joined on this machine. */
    public static volatile f lastRoomConfig;

    private static int roomCount;

    /** ReliableMessageSentCallback */
    public interface a {

        /** onRealTimeMessageSent */
        void a(int statusCode);
    }

    r(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /** sendReliableMessage: answered with status 0 on the main looper. */
    public void a(byte[] data, String roomId, String participantId, final a callback) {
        Log.d("RealTimeMultiplayer", "Reliable message " + Arrays.toString(data) + " to "
                + participantId + " in " + roomId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(0);
            }
        });
    }

    /**
     * A room made from the config: a new id, the config's auto-match criteria, and as participants
     * the player of this account and the invited players.
     */
    static synchronized e room(f config, GoogleSignInAccount account) {
        lastRoomConfig = config;
        roomCount++;
        List<g> participants = new ArrayList<g>();
        participants.add(new g("p_" + account.getId(), account.getDisplayName(), account.getId()));
        for (String playerId : config.invitedPlayerIds) {
            participants.add(new g("p_" + playerId, playerId, playerId));
        }
        return new e("room_" + roomCount, config.autoMatchCriteria, participants);
    }
}
