/*
 * Connects the app's ad layer to Google Mobile Ads. Each load and show call picks the ad unit id
 * for a format from the placement group at adIndex, then reports to the app's AdLoadListener or
 * AdEventListener with this platform. Loaded interstitial, rewarded and native ads sit in single
 * fields, and every banner or MREC view sits in bannerViews. loadingFormats and showingFormats
 * record, by AdFormat ordinal, which formats are loading or on screen, and they feed
 * isFormatAvailable and isFormatReady. A shown interstitial or rewarded ad is cleared from its
 * field, and ShowListener reloads one after dismissal.
 */
package com.torvenia.admanager

import ads.platform.AdErrorSource
import ads.platform.AdEventListener
import ads.platform.AdFormat
import ads.platform.AdLoadListener
import ads.platform.AdPlacementGroupModel
import ads.platform.AdPlatform
import ads.platform.BaseAdPlatform
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * The AdMob platform: loads and shows each ad format through Google Mobile Ads, with the
 * placement ids of placementGroups[adIndex]. Formats are passed as AdFormat ordinals. A shown
 * interstitial or rewarded ad is used up; the next one of its placement group is loaded after it
 * is dismissed.
 */
class AdmobAdPlatform(appId: String) : BaseAdPlatform(appId) {

    private var admobAppId: String = appId
    /**
     * Holds at most one loaded interstitial. A later successful load overwrites it, and
     * showInterstitial takes it out before showing.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var nativeAd: NativeAd? = null
    /**
     * Holds each banner and MREC view created by addAdView, so pauseAds and resumeAds reach all of
     * them and isFormatLoaded counts them.
     */
    private val bannerViews = ArrayList<AdView>()
    /**
     * Holds the AdFormat ordinals with a load in flight. An ordinal is added before the SDK load
     * call and removed in both its success and failure callbacks.
     */
    private val loadingFormats = HashSet<Int>()
    /**
     * Holds the AdFormat ordinals of full-screen ads on screen. An ordinal is added just before
     * show and removed when the ad fails to show or is dismissed.
     */
    private val showingFormats = HashSet<Int>()

    override fun getPlatform(): AdPlatform = AdPlatform.ADMOB

    override fun setAppId(appId: String) {
        admobAppId = appId
    }

    override fun initializeSdk(context: Context) {
        MobileAds.initialize(context)
    }

    override fun initialize(activity: Activity) {
        initializeSdk(activity.applicationContext)
    }

    /**
     * Maps an AdFormat ordinal to the group's id for it. NATIVE and any ordinal not listed fall to
     * the native id.
     */
    private fun placementId(group: AdPlacementGroupModel, format: Int): String = when (format) {
        AdFormat.INTERSTITIAL.ordinal -> group.interstitial
        AdFormat.BANNER.ordinal -> group.banner
        AdFormat.REWARDED.ordinal -> group.rewarded
        AdFormat.MREC.ordinal -> group.mrec
        else -> group.native
    }

    /** The placement id of the format in group adIndex, or null when the group has none. */
    private fun placementId(format: AdFormat, adIndex: Int): String? =
        placementGroups.getOrNull(adIndex)?.let { placementId(it, format.ordinal) }?.takeIf { it.isNotEmpty() }

    /**
     * A format is enabled when at least one placement group has a non-empty id for it, so an empty
     * group list gives false.
     */
    override fun isFormatEnabled(format: Int): Boolean =
        placementGroups.any { placementId(it, format).isNotEmpty() }

    /**
     * Example: with an interstitial id set and its load pending, enabled is true but available is
     * false.
     */
    override fun isFormatAvailable(format: Int): Boolean =
        isFormatEnabled(format) && !loadingFormats.contains(format)

    /**
     * Banner, MREC and any other ordinal share the bannerViews check, so a single created banner
     * view also makes MREC count as loaded.
     */
    override fun isFormatLoaded(format: Int): Boolean = when (format) {
        AdFormat.INTERSTITIAL.ordinal -> interstitialAd != null
        AdFormat.REWARDED.ordinal -> rewardedAd != null
        AdFormat.NATIVE.ordinal -> nativeAd != null
        else -> bannerViews.isNotEmpty()
    }

    /**
     * Ready means loaded and not on screen. Because a shown full-screen ad is also cleared from
     * its field, both checks stay false after show until a reload finishes.
     */
    override fun isFormatReady(format: Int): Boolean =
        isFormatLoaded(format) && !showingFormats.contains(format)

    /**
     * Builds the list in a fixed order: the stored interstitial, rewarded and native ads, each
     * only if present, and then all banner views.
     */
    override fun getAds(activity: Activity, adIndex: Int): ArrayList<Any> {
        val ads = ArrayList<Any>()
        interstitialAd?.let { ads.add(it) }
        rewardedAd?.let { ads.add(it) }
        nativeAd?.let { ads.add(it) }
        ads.addAll(bannerViews)
        return ads
    }

    /**
     * Only AdViews are paused; full-screen and native ads are not touched.
     */
    override fun pauseAds(activity: Activity) {
        bannerViews.forEach { it.pause() }
    }

    override fun resumeAds(activity: Activity) {
        bannerViews.forEach { it.resume() }
    }

    /**
     * A missing or empty id reports an error at once and starts no load.
     */
    override fun loadInterstitial(activity: Activity, listener: AdLoadListener, adIndex: Int) {
        val adUnitId = placementId(AdFormat.INTERSTITIAL, adIndex)
            ?: return listener.onError(AdErrorSource.PLATFORM, "admob: no interstitial placement in group $adIndex", getPlatform())
        // Marking the format before the request keeps isFormatAvailable false while it runs; both
        // callbacks below clear the mark.
        loadingFormats.add(AdFormat.INTERSTITIAL.ordinal)
        InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                loadingFormats.remove(AdFormat.INTERSTITIAL.ordinal)
                interstitialAd = ad
                listener.onLoaded(getPlatform())
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loadingFormats.remove(AdFormat.INTERSTITIAL.ordinal)
                listener.onError(AdErrorSource.PLATFORM, loadAdError.message, getPlatform())
            }
        })
    }

    /**
     * The field is cleared before show, so a second call while this ad is on screen reports that
     * no interstitial is loaded instead of showing the ad twice.
     */
    override fun showInterstitial(activity: Activity, listener: AdEventListener, adIndex: Int) {
        val ad = interstitialAd
            ?: return listener.onAdError(AdErrorSource.PLATFORM, "admob: no interstitial loaded", getPlatform())
        interstitialAd = null
        // The callback is set before show so the shown, failed and dismissed events reach
        // ShowListener, which keeps adIndex for the reload after dismissal.
        ad.fullScreenContentCallback = ShowListener(activity, AdFormat.INTERSTITIAL, listener, adIndex)
        showingFormats.add(AdFormat.INTERSTITIAL.ordinal)
        ad.show(activity)
    }

    /**
     * Follows the same flow as loadInterstitial, using the rewarded id, the rewarded field and the
     * rewarded loading mark.
     */
    override fun loadRewarded(activity: Activity, listener: AdLoadListener, adIndex: Int) {
        val adUnitId = placementId(AdFormat.REWARDED, adIndex)
            ?: return listener.onError(AdErrorSource.PLATFORM, "admob: no rewarded placement in group $adIndex", getPlatform())
        loadingFormats.add(AdFormat.REWARDED.ordinal)
        RewardedAd.load(activity, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                loadingFormats.remove(AdFormat.REWARDED.ordinal)
                rewardedAd = ad
                listener.onLoaded(getPlatform())
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loadingFormats.remove(AdFormat.REWARDED.ordinal)
                listener.onError(AdErrorSource.PLATFORM, loadAdError.message, getPlatform())
            }
        })
    }

    /** The reward reaches the listener as the event "onUserEarnedReward" with its amount. */
    override fun showRewarded(activity: Activity, listener: AdEventListener, adIndex: Int) {
        val ad = rewardedAd
            ?: return listener.onAdError(AdErrorSource.PLATFORM, "admob: no rewarded ad loaded", getPlatform())
        // The field is cleared before show, as for interstitials, so the same rewarded ad cannot
        // be shown twice.
        rewardedAd = null
        ad.fullScreenContentCallback = ShowListener(activity, AdFormat.REWARDED, listener, adIndex)
        showingFormats.add(AdFormat.REWARDED.ordinal)
        ad.show(activity) { reward -> listener.onAdEvent("onUserEarnedReward", reward.amount, getPlatform()) }
    }

    /**
     * The container is checked before the placement id, so a missing container reports an error
     * even when the group has a banner id.
     */
    override fun loadBanner(activity: Activity, containerId: Int, listener: AdLoadListener, adIndex: Int) {
        val container = activity.findViewById<ViewGroup>(containerId)
            ?: return listener.onError(AdErrorSource.PLATFORM, "admob: no banner container $containerId", getPlatform())
        val adUnitId = placementId(AdFormat.BANNER, adIndex)
            ?: return listener.onError(AdErrorSource.PLATFORM, "admob: no banner placement in group $adIndex", getPlatform())
        // Only load success and failure go to the load listener; impressions are not reported
        // here.
        addAdView(activity, container, AdSize.BANNER, adUnitId, object : AdListener() {
            override fun onAdLoaded() = listener.onLoaded(getPlatform())
            override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                listener.onError(AdErrorSource.PLATFORM, loadAdError.message, getPlatform())
        })
    }

    /**
     * The caller passes the container view, and events go through ViewListener, which also reports
     * impressions as onAdShown.
     */
    override fun showBanner(activity: Activity, container: RelativeLayout, listener: AdEventListener, adIndex: Int) {
        val adUnitId = placementId(AdFormat.BANNER, adIndex)
            ?: return listener.onAdError(AdErrorSource.PLATFORM, "admob: no banner placement in group $adIndex", getPlatform())
        addAdView(activity, container, AdSize.BANNER, adUnitId, ViewListener(listener))
    }

    /**
     * Works like showBanner but uses the MREC id and the medium rectangle size.
     */
    override fun showMrec(activity: Activity, container: RelativeLayout, listener: AdEventListener, adIndex: Int) {
        val adUnitId = placementId(AdFormat.MREC, adIndex)
            ?: return listener.onAdError(AdErrorSource.PLATFORM, "admob: no mrec placement in group $adIndex", getPlatform())
        addAdView(activity, container, AdSize.MEDIUM_RECTANGLE, adUnitId, ViewListener(listener))
    }

    /**
     * Starts loading a native ad into the container; returns the native ad loaded before, if any.
     */
    override fun loadNativeAd(activity: Activity, containerId: Int, listener: AdEventListener, adIndex: Int): NativeAd? {
        // The earlier ad is read before the new load, so the caller gets it back even when the id
        // is missing or the load fails.
        val previous = nativeAd
        val adUnitId = placementId(AdFormat.NATIVE, adIndex)
        if (adUnitId == null) {
            listener.onAdError(AdErrorSource.PLATFORM, "admob: no native placement in group $adIndex", getPlatform())
            return previous
        }
        // The load is asynchronous: the method returns previous before forNativeAd runs, and
        // nativeAd changes only on success.
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { ad ->
                nativeAd = ad
                // Looked up once the ad has loaded, when a list row has been attached.
                val container = activity.findViewById<ViewGroup>(containerId)
                if (container != null) {
                    val adView = NativeAdView(activity)
                    adView.setNativeAd(ad)
                    container.removeAllViews()
                    container.addView(adView)
                }
                // Loaded and shown are both reported as soon as the ad arrives, even when no
                // container was found to display it.
                listener.onAdLoaded(getPlatform())
                listener.onAdShown(getPlatform())
            }
            .withAdListener(object : AdListener() {
                // On failure nativeAd keeps the earlier ad.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                    listener.onAdError(AdErrorSource.PLATFORM, loadAdError.message, getPlatform())
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
        return previous
    }

    /**
     * Clears the container so it holds only the new AdView. The view enters bannerViews before it
     * loads, so isFormatLoaded for banners turns true before any ad arrives.
     */
    private fun addAdView(activity: Activity, container: ViewGroup, size: AdSize, adUnitId: String, adListener: AdListener) {
        val adView = AdView(activity)
        adView.setAdSize(size)
        adView.adUnitId = adUnitId
        adView.adListener = adListener
        container.removeAllViews()
        container.addView(adView)
        bannerViews.add(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Passes an AdView's load, impression and failure callbacks to an AdEventListener, reporting
     * the impression as shown.
     */
    private inner class ViewListener(private val listener: AdEventListener) : AdListener() {
        override fun onAdLoaded() {
            listener.onAdLoaded(getPlatform())
        }

        override fun onAdImpression() {
            listener.onAdShown(getPlatform())
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            listener.onAdError(AdErrorSource.PLATFORM, loadAdError.message, getPlatform())
        }
    }

    /**
     * Reports the show of a full-screen ad to the app's listener; once the ad is closed the next
     * one of the same placement group is loaded.
     */
    private inner class ShowListener(
        private val activity: Activity,
        private val format: AdFormat,
        private val listener: AdEventListener,
        private val adIndex: Int
    ) : FullScreenContentCallback() {
        /**
         * Showing is reported here, but showingFormats keeps the format until the ad is dismissed
         * or fails to show.
         */
        override fun onAdShowedFullScreenContent() {
            listener.onAdShown(getPlatform())
        }

        /**
         * A failed show frees the format but starts no reload, and the ad has already left its
         * field.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            showingFormats.remove(format.ordinal)
            listener.onAdError(AdErrorSource.PLATFORM, adError.message, getPlatform())
        }

        /**
         * The format is freed and the app told before any reload is attempted.
         */
        override fun onAdDismissedFullScreenContent() {
            showingFormats.remove(format.ordinal)
            listener.onAdDismissed(getPlatform())
            // This listener only overrides onLoaded, with no action, and is passed to the reload
            // call.
            val reload = object : AdLoadListener() {
                override fun onLoaded(platform: AdPlatform) = Unit
            }
            // Example: when a rewarded ad is dismissed, no rewarded ad is stored, its id is set
            // and no load is pending, this leads to loadRewarded with the same adIndex.
            if (isFormatLoaded(format.ordinal) || !isFormatAvailable(format.ordinal)) return
            // Any format other than REWARDED reloads as an interstitial, and ShowListener is only
            // built for those two formats.
            if (format == AdFormat.REWARDED) loadRewarded(activity, reload, adIndex) else loadInterstitial(activity, reload, adIndex)
        }
    }
}
