package ads.platform

/**
 * Identifies the ad network that raised a load, show or error event.
 */
enum class AdPlatform {
    FACEBOOK,
    ADMOB,
    STARTAPP,
    ADINCUBE,
    IRONSOURCE,
    MOPUB
}
