// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served):
// com.google.android.gms.ads.rewarded.RewardedAd. Loads through AdsStandIn; show(...) shows
// nothing, grants the ad unit's reward (1 "reward") to the OnUserEarnedRewardListener and answers
// its FullScreenContentCallback (see FullScreenAdShow).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.FullScreenAdShow;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final FullScreenAdShow show;
    /**
     * A fixed reward of 1 "reward" for every ad unit, where the SDK gives the reward set for the
     * ad unit.
     */
    private final RewardItem rewardItem = new RewardItem() {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(String adUnitId) {
        this.show = new FullScreenAdShow("rewarded", adUnitId);
    }

    /**
     * Unlike the SDK, ignores context and request; any non-empty ad unit id loads.
     */
    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback loadCallback) {
        AdsStandIn.record("load rewarded " + adUnitId);
        final LoadAdError error = AdsStandIn.loadError(adUnitId);
        AdsStandIn.post(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        show.show(activity, fullScreenContentCallback, rewardItem, rewardListener);
    }
}
