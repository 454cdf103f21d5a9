// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served):
// com.google.android.gms.ads.AdListener, the callbacks of banner/MREC views and native loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }
}
