// Stand-in for Google Play Games' leave-room call: not served by the registries here. There is no
// server on this machine to tell; the left answer follows in ak.
package com.google.android.gms.games;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class ad extends TaskApiCall<Void> {

    public ad(String roomId) {
    }

    @Override
    public Void run(c client) {
        return null;
    }
}
