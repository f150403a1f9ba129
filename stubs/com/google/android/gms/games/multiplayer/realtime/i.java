// Stand-in for Google Play Games' RoomUpdateCallback: not served by the registries here.
package com.google.android.gms.games.multiplayer.realtime;

public abstract class i {

    /** onRoomCreated */
    public abstract void a(int status, e room);

    /** onJoinedRoom */
    public abstract void b(int status, e room);

    /** onLeftRoom */
    public abstract void a(int status, String roomId);

    /** onRoomConnected */
    public abstract void c(int status, e room);
}
