// Stand-in for Google Play Games' room update listener type, whose name is the key the room
// callback is registered under: not served by the registries here.
package com.google.android.gms.games.multiplayer.realtime;

public final class q {

    private q() {
    }
}
