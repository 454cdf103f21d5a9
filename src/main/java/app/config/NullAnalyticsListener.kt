/*
 * Ad load listener that does nothing on load or on error.
 */
package app.config

import ads.platform.AdErrorSource
import ads.platform.AdLoadListener
import ads.platform.AdPlatform

class NullAnalyticsListener : AdLoadListener() {

  override fun onError(errorSource: AdErrorSource, message: String?, platform: AdPlatform) = Unit

  override fun onLoaded(platform: AdPlatform) = Unit
}
