/*
 * Leaves the splash screen after giving the config a short chance to load. It polls the activity's
 * configLoaded flag, prepares AppConfig.PremiumPurchaseController, sets AppConfig.configReady,
 * then starts MainActivity and finishes the splash activity. If any step throws, it still starts
 * MainActivity and finishes.
 */
package app.splash;

import android.content.Intent;

import app.config.AppConfig;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.SplashActivity;
import app.log.Timber;

public final class SplashDelayRunnable implements Runnable {
    public final SplashActivity activity;

    public SplashDelayRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SplashActivity splashActivity = this.activity;
        int i = SplashActivity.NO_VALUE;
        Intrinsics.checkNotNullParameter(splashActivity, "this$0");
        try {
            // Sleeping blocks whichever thread runs this runnable, for at most 3 × 500 ms = 1.5
            // seconds before it moves on.
            int count = 0;
            // Waits at most three half-second steps for the config to be loaded
            while (count < 3 && !splashActivity.configLoaded) {
                Thread.sleep(500);
                count++;
            }
            // The flag is checked again after the loop. If it is still false, the code only logs,
            // and the launch goes ahead anyway.
            if (!splashActivity.configLoaded) {
                Timber.debug("!isAppConfigLoadedFromFirebase");
            }
            // configReady is set only after prepare returns. If prepare throws, the catch block
            // starts MainActivity without setting the flag.
            AppConfig.PremiumPurchaseController.prepare(splashActivity, false);
            AppConfig.configReady = true;
            splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
            splashActivity.finish();
        } catch (Exception unused2) {
            splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
            splashActivity.finish();
        }
    }
}
