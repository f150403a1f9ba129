// Stand-in for AdMob's internal factory base that ll extends: not served by the registries here; only what ll
// names, so that it compiles unchanged.
package com.google.android.gms.internal;

import android.content.Context;

public abstract class lg {

    public abstract lf a(Context context, lt host, boolean enabled, atr options);
}
