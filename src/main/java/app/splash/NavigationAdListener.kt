/*
 * An ad listener for navigation ads. It closes the shared dialog when the ad is dismissed and logs
 * an analytics event when the ad is shown. On each ad event it adds to AppConfig's count and runs
 * RewardToastRunnable on the UI thread.
 */
package app.splash

import ads.platform.AdEventListener
import ads.platform.AdPlatform
import app.config.AppConfig
import app.media.util.FirebaseAnalyticsLogger
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

class NavigationAdListener(
    private val dialog: Ref.ObjectRef<AlertDialog?>,
    private val mainActivity: MainActivity
) : AdEventListener() {

    override fun onAdDismissed(adPlatform: AdPlatform) {
        // The dialog holder must be filled before the ad is dismissed, or the !! throws.
        dialog.element!!.dismiss()
    }

    override fun onAdShown(adPlatform: AdPlatform) {
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent(
            "adDisplayedFromNavigation",
            null
        )
    }

    override fun onAdEvent(
        adEventName: String?,
        rewardValue: Int?,
        adPlatform: AdPlatform
    ) {
        // Every event is counted, whatever its name or reward value, even a null one.
        AppConfig.addCount()
        mainActivity.runOnUiThread(RewardToastRunnable(mainActivity))
    }
}
