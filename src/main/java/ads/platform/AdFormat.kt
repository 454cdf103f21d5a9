/*
 * Lists the kinds of ad units the platforms can load and show.
 */
package ads.platform

enum class AdFormat {
    INTERSTITIAL, BANNER, REWARDED, MREC, NATIVE
}
