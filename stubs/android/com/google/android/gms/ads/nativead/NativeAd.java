// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served):
// com.google.android.gms.ads.nativead.NativeAd. A native ad of the stand-in has no assets
// (it shows nothing); it is loaded with AdLoader.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
