// Stand-in for AdMob's internal host type that ll's factory reads: not served by the registries here; only
// what ll names, so that it compiles unchanged.
package com.google.android.gms.internal;

public interface lt {

    atr u();

    String k();

    String i();

    String c();
}
