// Stand-in for Google Play Games' activation-hint call: not served by the registries here. The
// hint is what the game's activity was started with (an "invitation" when opened from an
// invitation notification), handed once: a later call answers null until the activity is started
// with a new intent.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class bn extends TaskApiCall<Bundle> {

    /** The launch intent whose hint was handed last. */
    private static Intent handed;

    @Override
    public Bundle run(c client) {
        if (client.b_3 instanceof Activity && ((Activity) client.b_3).getIntent() != handed) {
            handed = ((Activity) client.b_3).getIntent();
            return handed == null ? null : handed.getExtras();
        }
        return null;
    }
}
