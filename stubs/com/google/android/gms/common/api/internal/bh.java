// Stand-in for Google Play services' ListenerHolder: not served by the registries here.
package com.google.android.gms.common.api.internal;

public final class bh<L> {

    /** The listener. */
    public final L a;

    /** The listener's key. */
    public final String b;

    public bh(L listener, String key) {
        this.a = listener;
        this.b = key;
    }
}
