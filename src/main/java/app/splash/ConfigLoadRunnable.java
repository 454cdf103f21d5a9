/*
 * Starts loading the app config for the splash screen by passing the application context of its
 * SplashActivity to the initialize method of AppConfig.PremiumPurchaseController.
 */
package app.splash;

import android.content.Context;

import app.config.AppConfig;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.SplashActivity;

public final class ConfigLoadRunnable implements Runnable {
    public final SplashActivity activity;

    public ConfigLoadRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SplashActivity splashActivity = this.activity;
        int i = SplashActivity.NO_VALUE;
        Intrinsics.checkNotNullParameter(splashActivity, "this$0");
        AppConfig appConfig = AppConfig.PremiumPurchaseController;
        // The application context is passed rather than the activity itself. The Kotlin null check
        // that follows throws if getApplicationContext returns null, and then initialize is never
        // reached.
        Context applicationContext = splashActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        appConfig.initialize(applicationContext);
    }
}
