/*
 * Delivers a URL that was shared into the main activity to subscribers of the default EventBus, as
 * an EventSetUrlAndExtract, and then records the open in Firebase Analytics.
 */
package app.splash;

import app.media.util.AnalyticsHolder;
import app.media.util.FirebaseAnalyticsLogger;
import app.download.model.EventSetUrlAndExtract;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;
import org.greenrobot.eventbus.EventBus;

public final class OpenShareIntentRunnable implements Runnable {
    public final MainActivity activity;

    public OpenShareIntentRunnable(MainActivity activity) {this.activity = activity;}

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        String sharedUrl = mainActivity.sharedUrl;
        // When there is no shared URL the task does nothing: no event is posted and nothing is
        // logged.
        if (sharedUrl != null) {
            // The event is posted before the analytics checks, so an unset analytics wrapper
            // throws only after the URL has already been delivered.
            EventBus.getDefault().post(new EventSetUrlAndExtract(sharedUrl));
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
            // The event is logged with no parameters, so only the count of share-intent opens is
            // recorded.
            firebaseAnalytics.logEvent("openFromShareIntent", null);
        }
    }
}
