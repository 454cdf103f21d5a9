/*
 * Retries the manager's load for the same activity, listener, model and index once a platform
 * finishes loading.
 */
package ads.platform

import android.app.Activity

class LoadCallback(
    val manager: AdPlatformManager,
    val activity: Activity,
    val listener: AdEventListener,
    val model: AdPlatformModel,
    val adIndex: Int
) : AdLoadListener() {

    override fun onError(errorSource: AdErrorSource, message: String?, platform: AdPlatform) {
        // Only MANAGER-source errors lead to a retry; PLATFORM errors are dropped here.
        if (errorSource == AdErrorSource.MANAGER) manager.loadAd(activity, listener, model, adIndex)
    }

    override fun onLoaded(platform: AdPlatform) {
        manager.loadAd(activity, listener, model, adIndex)
    }
}
