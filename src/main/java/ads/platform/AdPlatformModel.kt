package ads.platform

/**
 * Pairs a platform instance with flags for which ad formats it should show.
 */
data class AdPlatformModel(
    var platformInstance: BaseAdPlatform,
    var showInterstitial: Boolean = false,
    var showBanner: Boolean = false,
    var showRewarded: Boolean = false,
    var showMrec: Boolean = false
)
