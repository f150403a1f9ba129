// Stand-in for Google Play Games' waiting-room-intent call: not served by the registries here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.games.multiplayer.realtime.e;

public final class ab extends TaskApiCall<Intent> {

    private final e room;

    public ab(e room) {
        this.room = room;
    }

    @Override
    public Intent run(c client) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room_id", room.b());
    }
}
