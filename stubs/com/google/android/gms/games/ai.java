// Stand-in for Google Play Games' join-room call: not served by the registries here. Makes the
// room from the config and answers the room callback (onJoinedRoom) with status 0 on the main
// looper.
package com.google.android.gms.games;

import com.google.android.gms.common.api.internal.bh;
import com.google.android.gms.games.multiplayer.realtime.e;
import com.google.android.gms.games.multiplayer.realtime.f;
import com.google.android.gms.games.multiplayer.realtime.i;

public final class ai extends ag {

    public ai(bh<i> holder, bh<i> callbackHolder, f config) {
        super(holder, callbackHolder, config);
    }

    /** onJoinedRoom */
    @Override
    void answer(i callback, e room) {
        callback.b(0, room);
    }
}
