// Stand-in for Google Play Games' RoomConfig and its Builder: not served by the registries here.
// The config keeps the listeners the game hands in, so that a test can play the other player
// through them (see r.lastRoomConfig).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class f {

    private final i roomCallback;

    /** RoomStatusUpdateCallback */
    public final g roomStatusCallback;

    /** OnRealTimeMessageReceivedListener */
    public final com.google.android.gms.games.multiplayer.realtime.a messageListener;

    public final ArrayList<String> invitedPlayerIds;

    /** Null for a room of invited players. */
    public final Bundle autoMatchCriteria;

    /** The invitation to accept, or null. */
    public final String invitationId;

    private f(a builder) {
        this.roomCallback = builder.callback;
        this.roomStatusCallback = builder.e;
        this.messageListener = builder.f;
        this.invitedPlayerIds = new ArrayList<String>(builder.i);
        this.autoMatchCriteria = builder.j;
        this.invitationId = builder.invitationId;
    }

    /** getRoomUpdateCallback */
    public i a() {
        return roomCallback;
    }

    /** createAutoMatchCriteria */
    public static Bundle a(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    /** Builder */
    public static final class a {

        private final i callback;
        private String invitationId;

        /** setRoomStatusUpdateCallback */
        public g e;

        /** setOnMessageReceivedListener */
        public com.google.android.gms.games.multiplayer.realtime.a f;

        /** addPlayersToInvite */
        public ArrayList<String> i = new ArrayList<String>();

        /** setAutoMatchCriteria */
        public Bundle j;

        /** The byte is a marker of the builder's own constructor and carries nothing. */
        public a(i callback, byte marker) {
            this.callback = callback;
        }

        /** setInvitationIdToAccept */
        public a a(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        /** build */
        public com.google.android.gms.games.multiplayer.realtime.f a() {
            return new com.google.android.gms.games.multiplayer.realtime.f(this);
        }
    }
}
