// Stand-in for AdMob's AdListener: not served by the registries here.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** onAdClosed */
    public void c() {
    }
}
