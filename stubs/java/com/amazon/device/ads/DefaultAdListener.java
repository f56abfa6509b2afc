// Stand-in for the Amazon ads SDK's listener with empty defaults.
package com.amazon.device.ads;

public class DefaultAdListener {

    public void onAdLoaded(Ad ad, AdProperties properties) {
    }

    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdExpanded(Ad ad) {
    }

    public void onAdCollapsed(Ad ad) {
    }
}
