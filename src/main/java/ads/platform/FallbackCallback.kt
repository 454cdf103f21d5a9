/*
 * Passes load results to an optional delegate, which may be null.
 */
package ads.platform

class FallbackCallback(val manager: AdPlatformManager, val delegate: AdLoadListener?) : AdLoadListener() {
    override fun onLoaded(platform: AdPlatform) {
        delegate?.onLoaded(platform)
    }
    override fun onError(errorSource: AdErrorSource, message: String?, platform: AdPlatform) {
        // The delegate gets the error twice: once with the original source, then again marked as a
        // MANAGER error.
        delegate?.onError(errorSource, message, platform)
        delegate?.onError(AdErrorSource.MANAGER, message, platform)
    }

}
