// Stand-in for Google Play Games' RoomStatusUpdateCallback: not served by the registries here.
// A test plays the other player by calling these on r.lastRoomConfig.roomStatusCallback.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public abstract class g {

    /** onPeerDeclined */
    public abstract void a(e room, List<String> participantIds);

    /** onPeersConnected */
    public abstract void b(e room, List<String> participantIds);

    /** onPeerLeft */
    public abstract void c(e room, List<String> participantIds);

    /** onPeersDisconnected */
    public abstract void d(e room, List<String> participantIds);

    /** onDisconnectedFromRoom */
    public abstract void a(e room);

    /** onP2PDisconnected */
    public abstract void a(String participantId);
}
