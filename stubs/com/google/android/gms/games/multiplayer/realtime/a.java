// Stand-in for Google Play Games' OnRealTimeMessageReceivedListener: not served by the registries
// here.
package com.google.android.gms.games.multiplayer.realtime;

public interface a {

    /** onRealTimeMessageReceived */
    void a(b message);
}
