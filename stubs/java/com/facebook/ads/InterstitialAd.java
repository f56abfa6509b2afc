// Stand-in for the Facebook Audience Network SDK's interstitial: reaches no network; a load
// reports loaded on the main looper, and show() reports displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded || listener == null) {
            return false;
        }
        loaded = false;
        InterstitialAdListener shown = listener;
        // Both callbacks run inside show() here, unlike the Audience Network, where dismissal
        // waits for the user to close the ad.
        shown.onInterstitialDisplayed(this);
        shown.onInterstitialDismissed(this);
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
