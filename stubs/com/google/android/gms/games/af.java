// Stand-in for Google Play Games' select-opponents-intent call: not served by the registries
// here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class af extends TaskApiCall<Intent> {

    @Override
    public Intent run(c client) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS_REAL_TIME");
    }
}
