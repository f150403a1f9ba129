// Stand-in for AdMob's InterstitialAd: not served by the registries here; no network. A load makes
// it loaded on the main looper; showing it writes "Interstitial shown" to android.util.Log, leaves
// it unloaded and reports it closed to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class h {

    /** Whether an ad is loaded. */
    public static final class LoadState {

        private boolean loaded;

        /** isLoaded */
        public boolean a() {
            return loaded;
        }
    }

    public final LoadState a = new LoadState();

    private String adUnitId;
    private a_2 listener;

    public h(Context context) {
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** setAdListener */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                a.loaded = true;
            }
        });
    }

    /** show */
    public void a() {
        if (!a.loaded) {
            return;
        }
        a.loaded = false;
        Log.i("InterstitialAd", "Interstitial shown");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c();
                }
            }
        });
    }
}
