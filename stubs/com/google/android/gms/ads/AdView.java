/*
 * Stand-in for the Google Mobile Ads SDK's banner view (an ad service, not rebuilt here): an empty
 * view, taking no height as it shows no ad, that remembers that an ad was requested.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * Stays true after any request, unlike the SDK.
     */
    public boolean isLoading() {
        return request != null;
    }
}
