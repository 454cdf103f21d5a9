/*
 * Logs an analytics event each time an ad is shown through this listener and ignores ad errors.
 */
package app.config

import app.media.util.FirebaseAnalyticsLogger.firebaseAnalyticWrapper
import ads.platform.AdErrorSource
import ads.platform.AdEventListener
import ads.platform.AdPlatform

class AppOpenEventLogger : AdEventListener() {

  override fun onAdShown(platform: AdPlatform) {
    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showedAppOpenAdOnStart", null)
  }

  override fun onAdError(errorSource: AdErrorSource, message: String?, platform: AdPlatform) {
  }
}
