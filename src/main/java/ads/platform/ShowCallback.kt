/*
 * Asks the manager to show the ad for the same activity, listener, model and index once loading
 * finishes.
 */
package ads.platform

import android.app.Activity

class ShowCallback(
    val manager: AdPlatformManager,
    val activity: Activity,
    val listener: AdEventListener,
    val model: AdPlatformModel,
    val adIndex: Int
) : AdLoadListener() {
    override fun onError(errorSource: AdErrorSource, message: String?, platform: AdPlatform) {
        // Only MANAGER-source errors lead to a show attempt; PLATFORM errors are dropped here.
        if (errorSource == AdErrorSource.MANAGER)
            manager.showAd(activity, listener, model, adIndex)
    }

    override fun onLoaded(platform: AdPlatform) {
        manager.showAd(activity, listener, model, adIndex)
    }

}
