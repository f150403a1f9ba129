// Stand-in for Google Play Games' Invitation: not served by the registries here. An invitation
// to a room, by its id; a test hands one to the game as the "invitation" extra.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public final class a_2 implements Parcelable {

    private final String invitationId;

    public a_2(String invitationId) {
        this.invitationId = invitationId;
    }

    /** getInvitationId */
    public String c() {
        return invitationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invitationId);
    }

    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel source) {
            return new a_2(source.readString());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
