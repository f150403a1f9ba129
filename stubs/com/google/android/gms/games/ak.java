// Stand-in for Google Play Games' last step of leaving a room: not served by the registries here.
// Answers the room callback's left callback (onLeftRoom) with status 0 and the room id.
package com.google.android.gms.games;

import com.google.android.gms.common.api.internal.bh;
import com.google.android.gms.games.multiplayer.realtime.f;
import com.google.android.gms.games.multiplayer.realtime.i;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.e;

public final class ak implements Continuation<Void, Void> {

    private final bh<i> holder;
    private final String roomId;

    public ak(r client, bh<i> holder, String roomId, f config) {
        this.holder = holder;
        this.roomId = roomId;
    }

    @Override
    public e<Void> then(e<Void> task) {
        holder.a.a(0, roomId);
        return e.done(null);
    }
}
