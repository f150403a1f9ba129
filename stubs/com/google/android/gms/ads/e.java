// Stand-in for AdMob's AdView (the banner): not served by the registries here. A plain Android
// View, the height of its ad size, that sits in the layout and is shown or hidden; no network, so
// it loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class e extends View {

    private d adSize;
    private String adUnitId;

    public e(Context context) {
        super(context);
    }

    public void setAdSize(d adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** loadAd: there is no ad server here. */
    public void a(c_2 request) {
    }

    /** resume */
    public void a() {
    }

    /** pause */
    public void b() {
    }

    /** destroy */
    public void c() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                adSize == null ? 0 : adSize.getHeightInPixels(getContext()));
    }
}
