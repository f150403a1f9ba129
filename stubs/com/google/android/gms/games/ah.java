// Stand-in for Google Play Games' unregister call paired with create-room: not served by the
// registries here. Nothing stays connected on this machine, so there is nothing to release.
package com.google.android.gms.games;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class ah extends TaskApiCall<Void> {

    public ah(String listenerKey) {
    }

    @Override
    public Void run(c client) {
        return null;
    }
}
