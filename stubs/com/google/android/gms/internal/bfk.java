// Stand-in for AdMob's internal marker annotation that ll carries: not served by the registries here; only what
// ll names, so that it compiles unchanged.
package com.google.android.gms.internal;

public @interface bfk {
}
