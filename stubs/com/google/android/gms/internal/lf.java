// Stand-in for AdMob's internal type that ll's factory makes: not served by the registries here; only what ll
// names, so that it compiles unchanged.
package com.google.android.gms.internal;

public interface lf {
}
