// Stand-in for AdMob's internal helper that ll's factory builds for ku: not served by the registries here;
// only what ll names, so that it compiles unchanged.
package com.google.android.gms.internal;

import android.content.Context;

public final class lu {

    private final Context context;
    private final String first;
    private final String second;
    private final atr options;
    private final String third;

    public lu(Context context, String first, String second, atr options, String third) {
        this.context = context;
        this.first = first;
        this.second = second;
        this.options = options;
        this.third = third;
    }
}
