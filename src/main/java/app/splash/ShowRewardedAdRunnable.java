package app.splash;

import ads.platform.AdPlatformManager;
import app.config.AppConfig;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

/**
 * Asks the shared ad manager to show an ad with InterstitialStartAdListener; does nothing when
 * AppConfig.adPlatformManager is null.
 */
public final class ShowRewardedAdRunnable implements Runnable {
    public final MainActivity activity;

    public ShowRewardedAdRunnable(MainActivity activity) {this.activity = activity;}

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        AdPlatformManager adManager = AppConfig.adPlatformManager;
        if (adManager != null) {
            adManager.showInterstitialAd(mainActivity, new InterstitialStartAdListener());
        }
    }
}
