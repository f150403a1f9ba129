// Stand-in for AdMob's AdRequest and its Builder: not served by the registries here.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class c_2 {

    private final List<String> testDevices;

    private c_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** Builder */
    public static final class a {

        private final List<String> testDevices = new ArrayList<String>();

        /** addTestDevice */
        public a a(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(new ArrayList<String>(testDevices));
        }
    }
}
