// Stand-in for Google Play Games' activation-hint call: not served by the registries here. The
// hint is what the game's activity was started with (an "invitation" when opened from an
// invitation notification), or null.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class bn extends TaskApiCall<Bundle> {

    @Override
    public Bundle run(c client) {
        if (client.b_3 instanceof Activity && ((Activity) client.b_3).getIntent() != null) {
            return ((Activity) client.b_3).getIntent().getExtras();
        }
        return null;
    }
}
