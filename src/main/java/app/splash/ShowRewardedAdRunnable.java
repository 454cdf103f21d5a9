package app.splash;

import app.config.AppConfig;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

/**
 * Asks the shared ad manager to show an ad with InterstitialStartAdListener; does nothing when
 * AppConfig.adManager is null.
 */
public final class ShowRewardedAdRunnable implements Runnable {
    public final MainActivity activity;

    public ShowRewardedAdRunnable(MainActivity activity) {this.activity = activity;}

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        g.h.a.l_2 adManager = AppConfig.adManager;
        if (adManager != null) {
            g.h.a.l_2.w(adManager, mainActivity, new InterstitialStartAdListener(), null, 0, 12);
        }
    }
}
