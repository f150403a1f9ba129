// Stand-in for Google Play Games' RealTimeMessage: not served by the registries here.
package com.google.android.gms.games.multiplayer.realtime;

public final class b {

    /** The message data. */
    public final byte[] a;

    public b(byte[] data) {
        this.a = data;
    }
}
