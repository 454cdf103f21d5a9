package app.config

import app.media.util.firebaseAnalyticWrapper
import ads.platform.i_2
import ads.platform.s
import ads.platform.t

class AppOpenEventLogger : s() {

  override fun c(platform: t) {
    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showedAppOpenAdOnStart", null)
  }

  override fun d(errorSource: i_2, message: String, platform: t) {
  }
}
