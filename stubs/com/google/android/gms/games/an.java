// Stand-in for Google Play Games' step of leaving a room that lets go of the room's listener
// registration: not served by the registries here. Nothing is registered on this machine, so it
// passes on.
package com.google.android.gms.games;

import com.google.android.gms.common.api.internal.bh;
import com.google.android.gms.games.multiplayer.realtime.i;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.e;

public final class an implements Continuation<Void, Void> {

    public an(r client, bh<i> holder) {
    }

    @Override
    public e<Void> then(e<Void> task) {
        return e.done(null);
    }
}
