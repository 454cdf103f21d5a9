package app.config

import ads.platform.i_2
import ads.platform.q
import ads.platform.t

class NullAnalyticsListener : q() {

  override fun a(errorSource: i_2, message: String, platform: t) = Unit

  override fun b(platform: t) = Unit
}
