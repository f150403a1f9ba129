// Stand-in for Google Play Games' Player: not served by the registries here. The player on this
// machine: the signed-in account's name and id.
package com.google.android.gms.games;

public final class k {

    private final String name;
    private final String id;

    public k(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /** getPlayerId */
    public String b() {
        return id;
    }

    /** getDisplayName */
    public String c() {
        return name;
    }
}
