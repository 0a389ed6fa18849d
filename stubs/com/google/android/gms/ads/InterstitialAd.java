/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (an ad service, not rebuilt here): a
 * request loads at once; a loaded ad, once shown, closes on the main looper's next turn, and must
 * be loaded again before it shows again.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Loads at once, with no ad unit id needed, unlike the SDK.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClosed();
            }
        });
    }
}
