// Stand-in for Google Play Games' create-room call: not served by the registries here. Makes the
// room from the config and answers the room callback (onRoomCreated) with status 0 on the main
// looper.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.bh;
import com.google.android.gms.games.multiplayer.realtime.e;
import com.google.android.gms.games.multiplayer.realtime.f;
import com.google.android.gms.games.multiplayer.realtime.i;

public class ag extends TaskApiCall<Void> {

    private final bh<i> holder;
    private final f config;

    /** The holder is handed in twice (as the listener to register and the one to call). */
    public ag(bh<i> holder, bh<i> callbackHolder, f config) {
        this.holder = callbackHolder;
        this.config = config;
    }

    @Override
    public Void run(c client) {
        final e room = r.room(config, client.account);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(holder.a, room);
            }
        });
        return null;
    }

    /** onRoomCreated */
    void answer(i callback, e room) {
        callback.a(0, room);
    }
}
