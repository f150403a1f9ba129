// Stand-in for Google Play Games' InvitationCallback: not served by the registries here.
package com.google.android.gms.games.multiplayer;

public abstract class c {

    /** onInvitationReceived */
    public abstract void a();
}
