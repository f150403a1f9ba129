// Stand-in for AdMob's internal implementation that ll's factory makes: not served by the registries here;
// only what ll names, so that it compiles unchanged.
package com.google.android.gms.internal;

import android.content.Context;

public final class ku implements lf {

    private final Context context;
    private final boolean enabled;
    private final String value;
    private final lu client;

    public ku(Context context, boolean enabled, String value, lu client) {
        this.context = context;
        this.enabled = enabled;
        this.value = value;
        this.client = client;
    }
}
