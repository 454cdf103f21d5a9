// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served):
// com.google.android.gms.ads.AdLoader, the native ad loader. loadAd answers the
// OnNativeAdLoadedListener with an empty native ad, or the AdListener with the load error,
// through AdsStandIn.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Builds a native-ad loader whose loadAd asks AdsStandIn for an error by ad unit id, then posts
 * either that failure to the AdListener or an asset-less native ad followed by an impression.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        AdsStandIn.record("load native " + adUnitId);
        final LoadAdError error = AdsStandIn.loadError(adUnitId);
        AdsStandIn.post(() -> {
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            } else if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(new NativeAd() { });
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
