/*
 * An ad listener that only logs showedInterstitialOnStart, with no event parameters, each time an
 * ad is shown.
 */
package app.splash

import ads.platform.AdEventListener
import ads.platform.AdPlatform
import app.media.util.FirebaseAnalyticsLogger

class InterstitialStartAdListener : AdEventListener() {
    override fun onAdShown(adPlatform: AdPlatform) {
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showedInterstitialOnStart", null)
    }
}
