// Stand-in for AdMob's internal options type that ll's factory passes on: not served by the registries here;
// only what ll names, so that it compiles unchanged.
package com.google.android.gms.internal;

public interface atr {

    String b();
}
