/*
 * Handles a tap on the watch-ad button in the main activity's dialog: it stops the dialog's
 * countdown, then either reports that no rewarded ad is ready or starts showing one. In the
 * not-ready case it shows a short toast and logs showWatchAdNotLoadedFromNavigation. Otherwise it
 * logs showWatchAdLoadedFromNavigation and hands the activity and the shared dialog holder to a
 * NavigationAdListener for the ad's callbacks. When AppConfig.adPlatformManager is null, no toast
 * appears, the loaded event is still logged and no ad is shown.
 */
package app.splash;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import ads.platform.AdPlatformManager;
import app.config.AppConfig;
import app.media.util.AnalyticsHolder;
import app.media.util.FirebaseAnalyticsLogger;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

public final class AdWatchClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * The dialog is kept in a holder rather than as a direct field, and this listener only passes
     * that holder on to the ad listener.
     */
    public final Ref.ObjectRef dialog;
    public final CountDownTimer timer;

    public AdWatchClickListener(CountDownTimer timer, MainActivity activity, Ref.ObjectRef dialog) {
        this.timer = timer;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CountDownTimer timer2 = timer;
        MainActivity mainActivity = activity;
        // The timer is stopped before either branch, so the countdown ends whatever the ad state
        // turns out to be.
        timer2.cancel();
        AdPlatformManager adManager = AppConfig.adPlatformManager;
        // The "not found" message is shown only when an ad manager exists and reports no ad
        if (!(adManager == null || adManager.isRewardedAdLoaded())) {
            String string = mainActivity.getString(R.string.not_found_ad_error);
            Toast.makeText(mainActivity.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
            AnalyticsHolder logger = FirebaseAnalyticsLogger.firebaseAnalyticWrapper;
            // The analytics wrapper and its FirebaseAnalytics must be set up before any tap. If
            // either is null the tap throws after the toast, and nothing is logged.
            if (logger == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalyticWrapper");
                throw null;
            }
            FirebaseAnalytics firebaseAnalytics = logger.firebaseAnalytics;
            if (firebaseAnalytics == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                throw null;
            }
            firebaseAnalytics.logEvent("showWatchAdNotLoadedFromNavigation", null);
            return;
        }
        AnalyticsHolder logger = FirebaseAnalyticsLogger.firebaseAnalyticWrapper;
        if (logger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalyticWrapper");
            throw null;
        }
        FirebaseAnalytics firebaseAnalytics = logger.firebaseAnalytics;
        if (firebaseAnalytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
        }
        firebaseAnalytics.logEvent("showWatchAdLoadedFromNavigation", null);
        // The manager is read again rather than reusing adManager. If it is null here, no ad is
        // shown and no error is raised.
        AdPlatformManager adManager2 = AppConfig.adPlatformManager;
        if (adManager2 != null) {
            adManager2.showRewardedAd(mainActivity, new NavigationAdListener(dialog, mainActivity));
        }
    }
}
