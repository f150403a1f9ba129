// Stand-in for Google Play Games' Room: not served by the registries here. A room: id, auto-match
// criteria (null for a room of invited players) and participants.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.g;

import java.util.ArrayList;
import java.util.List;

public final class e {

    private final String roomId;
    private final Bundle autoMatchCriteria;
    private final List<g> participants;

    public e(String roomId, Bundle autoMatchCriteria, List<g> participants) {
        this.roomId = roomId;
        this.autoMatchCriteria = autoMatchCriteria;
        this.participants = new ArrayList<g>(participants);
    }

    /** getRoomId */
    public String b() {
        return roomId;
    }

    /** getAutoMatchCriteria */
    public Bundle h() {
        return autoMatchCriteria;
    }

    /** getParticipants */
    public ArrayList<g> i() {
        return new ArrayList<g>(participants);
    }

    /** getParticipantIds */
    public ArrayList<String> k() {
        ArrayList<String> ids = new ArrayList<String>();
        for (g participant : participants) {
            ids.add(participant.i());
        }
        return ids;
    }

    /** getParticipantId(playerId) */
    public String a(String playerId) {
        for (g participant : participants) {
            if (participant.getPlayerId().equals(playerId)) {
                return participant.i();
            }
        }
        return null;
    }
}
