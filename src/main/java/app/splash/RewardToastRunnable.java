/*
 * Tells the user, with a long toast, how many full-speed downloads a rewarded ad has earned, and
 * then logs rewardedWatchAdFromNavigation.
 */
package app.splash;

import android.content.Context;
import android.widget.Toast;

import app.config.AppConfig;
import app.media.util.AnalyticsHolder;
import app.media.util.FirebaseAnalyticsLogger;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

public final class RewardToastRunnable implements Runnable {
    public final MainActivity activity;

    public RewardToastRunnable(MainActivity activity) {this.activity = activity;}

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        // The text is resolved through the application context, but the toast is attached to the
        // activity.
        Context applicationContext = mainActivity.getApplicationContext();
        // The resource takes exactly one format argument; with downloadQuotaPerRewarded = 5, that 5 is the
        // number the user sees.
        Object[] objArr = new Object[1];
        // The value is read when the task runs, so a change to AppConfig after the task is posted
        // still shows up in the toast.
        objArr[0] = AppConfig.downloadQuotaPerRewarded;
        String string = applicationContext.getString(R.string.you_earn_full_speed_opportunities, objArr);
        Toast.makeText(mainActivity, string, Toast.LENGTH_LONG).show();
        AnalyticsHolder logger = FirebaseAnalyticsLogger.firebaseAnalyticWrapper;
        // The toast is already shown by this point. If the analytics wrapper or its
        // FirebaseAnalytics is unset, the task throws and the reward event is lost.
        if (logger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalyticWrapper");
            throw null;
        }
        FirebaseAnalytics firebaseAnalytics = logger.firebaseAnalytics;
        if (firebaseAnalytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
        }
        firebaseAnalytics.logEvent("rewardedWatchAdFromNavigation", null);
    }
}
