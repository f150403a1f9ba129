// Stand-in for Google Play Games' Participant: not served by the registries here. A player in a
// room: participant id, display name and player id.
package com.google.android.gms.games.multiplayer;

public final class g {

    private final String participantId;
    private final String displayName;
    private final String playerId;

    public g(String participantId, String displayName, String playerId) {
        this.participantId = participantId;
        this.displayName = displayName;
        this.playerId = playerId;
    }

    /** getDisplayName */
    public String f() {
        return displayName;
    }

    /** getParticipantId */
    public String i() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
