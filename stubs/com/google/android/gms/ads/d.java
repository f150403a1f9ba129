// Stand-in for AdMob's AdSize: not served by the registries here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class d {

    /** SMART_BANNER: full width, height by screen height. */
    public static final d g = new d(-1, -2);

    private final int width;
    private final int height;

    private d(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = height;
        if (height == -2) {
            // A smart banner is 32, 50 or 90 dp high, by the screen's height in dp.
            float screenDp = metrics.heightPixels / metrics.density;
            dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return (int) (dp * metrics.density + 0.5f);
    }
}
