// Stand-in for Google Play Games' GamesStatusCodes: not served by the registries here.
package com.google.android.gms.games;

public final class e_2 {

    private e_2() {
    }

    /** getStatusString */
    public static String a(int status) {
        if (status == 0) {
            return "STATUS_OK";
        }
        return "unknown status: " + status;
    }
}
