// Part of the stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not
// served), no class of the real SDK: what showing a full-screen ad (interstitial, rewarded,
// app-open) does in the stand-in. It shows nothing and answers the callbacks in the SDK's order:
// shown and impression, the reward (rewarded ads only), then dismissed; an ad shown a second time
// fails to show, as in the SDK.
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

public final class FullScreenAdShow {
    private final String format;
    private final String adUnitId;
    private boolean shown;

    public FullScreenAdShow(String format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public void show(Activity activity, final FullScreenContentCallback callback,
                     final RewardItem reward, final OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            AdsStandIn.record("show " + format + " " + adUnitId + " refused: already shown");
            AdsStandIn.post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", AdsStandIn.DOMAIN));
                }
            });
            return;
        }
        shown = true;
        AdsStandIn.record("show " + format + " " + adUnitId + " in " + activity.getClass().getSimpleName());
        AdsStandIn.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        });
        if (rewardListener != null) {
            AdsStandIn.post(() -> {
                AdsStandIn.record("reward " + reward.getAmount() + " " + reward.getType() + " from " + adUnitId);
                rewardListener.onUserEarnedReward(reward);
            });
        }
        AdsStandIn.post(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
