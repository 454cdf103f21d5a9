package ads.platform

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.config.AppConfig
import app.log.Timber
import com.torvenia.admanager.AdmobAdPlatform
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs the app's ad platforms as the config describes them:
 * - adPlatformsJson (remote "ad_platforms"): a JSON object keyed by platform name (an AdPlatform,
 *   any case), each with "app_id" and "placement_groups", a list of {"group_name",
 *   "interstitial", "rewarded", "banner", "mrec", "native", "app_open_ad"} placement ids;
 * - adPlatformsSortJson (remote "ad_platforms_sort"): a JSON array, in waterfall order, of
 *   {"platform", "show_interstitial", "show_banner", "show_rewarded", "show_mrec"}.
 * Only AdMob has an SDK in the app; other platforms are left out. adIndex picks the placement
 * group; after a failed load the next group is tried, until every group has failed once.
 * Interstitials are kept at least AppConfig.interstitialMinSeconds apart.
 */
class AdPlatformManager(adPlatformsJson: String?, adPlatformsSortJson: String?) {

    private val platforms = LinkedHashMap<AdPlatform, BaseAdPlatform>()
    val models = ArrayList<AdPlatformModel>()
    var lastInterstitialShownTime: Long = 0L
    private val failures = HashMap<String, Int>()
    private val noEvents = object : AdEventListener() {}

    init {
        try {
            if (!adPlatformsJson.isNullOrBlank()) {
                val platformsJson = JSONObject(adPlatformsJson)
                for (name in platformsJson.keys()) {
                    val platformJson = platformsJson.getJSONObject(name)
                    val platform = createPlatform(AdPlatform.valueOf(name.uppercase()), platformJson.optString("app_id")) ?: continue
                    val groups = platformJson.optJSONArray("placement_groups") ?: JSONArray()
                    for (i in 0 until groups.length()) {
                        val group = groups.getJSONObject(i)
                        platform.placementGroups.add(
                            AdPlacementGroupModel(
                                group.optString("group_name"),
                                group.optString("interstitial"),
                                group.optString("rewarded"),
                                group.optString("banner"),
                                group.optString("mrec"),
                                group.optString("native"),
                                group.optString("app_open_ad")
                            )
                        )
                    }
                    platforms[platform.getPlatform()] = platform
                }
            }
            if (!adPlatformsSortJson.isNullOrBlank()) {
                val sortJson = JSONArray(adPlatformsSortJson)
                for (i in 0 until sortJson.length()) {
                    val modelJson = sortJson.getJSONObject(i)
                    val platform = platforms[AdPlatform.valueOf(modelJson.getString("platform").uppercase())] ?: continue
                    models.add(
                        AdPlatformModel(
                            platform,
                            modelJson.optBoolean("show_interstitial"),
                            modelJson.optBoolean("show_banner"),
                            modelJson.optBoolean("show_rewarded"),
                            modelJson.optBoolean("show_mrec")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Timber.error(e)
        }
    }

    private fun createPlatform(platform: AdPlatform, appId: String): BaseAdPlatform? = when (platform) {
        AdPlatform.ADMOB -> AdmobAdPlatform(appId)
        else -> {
            Timber.debug("AdPlatformManager: no SDK for " + platform.name)
            null
        }
    }

    fun getPlatform(platform: AdPlatform): BaseAdPlatform? = platforms[platform]

    fun initialize(activity: Activity) {
        platforms.values.forEach { it.initialize(activity) }
    }

    /** Loads the interstitial and rewarded ads of every platform in the waterfall. */
    fun preload(activity: Activity) {
        failures.clear()
        models.forEach { loadAd(activity, noEvents, it, 0) }
    }

    /**
     * One waterfall step: starts a load of each format of the model that is neither loaded nor
     * loading; with nothing left to start, tells the listener the platform has ads loaded.
     */
    fun loadAd(activity: Activity, listener: AdEventListener, model: AdPlatformModel, adIndex: Int) {
        val platform = model.platformInstance
        val formats = ArrayList<AdFormat>()
        if (model.showInterstitial) formats.add(AdFormat.INTERSTITIAL)
        if (model.showRewarded) formats.add(AdFormat.REWARDED)
        var started = false
        for (format in formats) {
            if (platform.isFormatLoaded(format.ordinal) || !platform.isFormatAvailable(format.ordinal)) continue
            val groupIndex = groupIndex(platform, format, adIndex) ?: continue
            val callback = tracked(platform, format, ChainedCallback(this, LoadCallback(this, activity, listener, model, adIndex)))
            if (format == AdFormat.INTERSTITIAL) {
                platform.loadInterstitial(activity, callback, groupIndex)
            } else {
                platform.loadRewarded(activity, callback, groupIndex)
            }
            started = true
        }
        if (!started && formats.any { platform.isFormatLoaded(it.ordinal) }) {
            listener.onAdLoaded(platform.getPlatform())
        }
    }

    /** Shows the model's interstitial; one that is not loaded yet is loaded and then shown. */
    fun showAd(activity: Activity, listener: AdEventListener, model: AdPlatformModel, adIndex: Int) {
        val platform = model.platformInstance
        if (platform.isFormatReady(AdFormat.INTERSTITIAL.ordinal)) {
            lastInterstitialShownTime = System.currentTimeMillis()
            platform.showInterstitial(activity, listener, adIndex)
            return
        }
        val groupIndex = if (platform.isFormatAvailable(AdFormat.INTERSTITIAL.ordinal)) groupIndex(platform, AdFormat.INTERSTITIAL, adIndex) else null
        if (groupIndex == null) {
            listener.onAdError(AdErrorSource.MANAGER, "no interstitial loaded", platform.getPlatform())
            return
        }
        val callback = tracked(platform, AdFormat.INTERSTITIAL, FallbackCallback(this, ShowCallback(this, activity, listener, model, adIndex)))
        platform.loadInterstitial(activity, callback, groupIndex)
    }

    @JvmOverloads
    fun showInterstitialAd(activity: Activity, listener: AdEventListener? = null, model: AdPlatformModel? = null, adIndex: Int = 0) {
        val chosen = model
            ?: models.firstOrNull { it.showInterstitial && it.platformInstance.isFormatReady(AdFormat.INTERSTITIAL.ordinal) }
            ?: models.firstOrNull { it.showInterstitial }
            ?: return
        val eventListener = listener ?: noEvents
        val elapsedSeconds = (System.currentTimeMillis() - lastInterstitialShownTime) / 1000
        if (elapsedSeconds < AppConfig.interstitialMinSeconds) {
            eventListener.onAdError(AdErrorSource.MANAGER, "interstitial shown ${elapsedSeconds}s ago", chosen.platformInstance.getPlatform())
            return
        }
        showAd(activity, eventListener, chosen, adIndex)
    }

    /** Shows a loaded rewarded ad; without one, reports the error and starts a load. */
    @JvmOverloads
    fun showRewardedAd(activity: Activity, listener: AdEventListener, model: AdPlatformModel? = null, adIndex: Int = 0) {
        val chosen = model
            ?: models.firstOrNull { it.showRewarded && it.platformInstance.isFormatReady(AdFormat.REWARDED.ordinal) }
            ?: models.firstOrNull { it.showRewarded }
        if (chosen == null) {
            listener.onAdError(AdErrorSource.MANAGER, "no rewarded ad platform", AdPlatform.ADMOB)
            return
        }
        val platform = chosen.platformInstance
        if (platform.isFormatReady(AdFormat.REWARDED.ordinal)) {
            platform.showRewarded(activity, listener, adIndex)
        } else {
            listener.onAdError(AdErrorSource.MANAGER, "no rewarded ad loaded", platform.getPlatform())
            loadAd(activity, noEvents, chosen, adIndex)
        }
    }

    @JvmOverloads
    fun isRewardedAdLoaded(model: AdPlatformModel? = null, adIndex: Int = 0): Boolean {
        val candidates = if (model != null) listOf(model) else models.filter { it.showRewarded }
        return candidates.any { it.platformInstance.isFormatLoaded(AdFormat.REWARDED.ordinal) }
    }

    /** Loads an MREC into the container from the first platform of the waterfall that shows MRECs. */
    @JvmOverloads
    fun loadMrecAd(activity: Activity, container: RelativeLayout, listener: AdEventListener? = null, model: AdPlatformModel? = null, adIndex: Int = 0) {
        val chosen = model
            ?: models.firstOrNull { it.showMrec && it.platformInstance.isFormatEnabled(AdFormat.MREC.ordinal) }
            ?: return
        chosen.platformInstance.showMrec(activity, container, listener ?: noEvents, adIndex)
    }

    /**
     * Loads a native ad ("small" or "medium") into the container from the first platform of the
     * waterfall with native placements. The container is given a new id, which the platform finds
     * it by once the ad has loaded: a list row has none, and the options sheet's container shares
     * its id with the Download page's MREC container.
     */
    fun loadNativeAd(activity: Activity, container: ViewGroup, size: String) {
        val platform = models.map { it.platformInstance }.firstOrNull { it.isFormatEnabled(AdFormat.NATIVE.ordinal) } ?: return
        container.id = View.generateViewId()
        Timber.debug("AdPlatformManager: " + size + " native ad from " + platform.getPlatform().name)
        platform.loadNativeAd(activity, container.id, noEvents)
    }

    /**
     * The placement group to load from: adIndex, moved on by one for each failed load of the
     * format; null (and the count starts again) once every group has failed.
     */
    private fun groupIndex(platform: BaseAdPlatform, format: AdFormat, adIndex: Int): Int? {
        val key = platform.getPlatform().name + "/" + format.name
        val index = adIndex + (failures[key] ?: 0)
        if (index >= platform.placementGroups.size) {
            failures.remove(key)
            return null
        }
        return index
    }

    private fun tracked(platform: BaseAdPlatform, format: AdFormat, next: AdLoadListener): AdLoadListener {
        val key = platform.getPlatform().name + "/" + format.name
        return object : AdLoadListener() {
            override fun onLoaded(platform: AdPlatform) {
                failures.remove(key)
                next.onLoaded(platform)
            }

            override fun onError(errorSource: AdErrorSource, message: String?, platform: AdPlatform) {
                failures[key] = (failures[key] ?: 0) + 1
                Timber.debug("AdPlatformManager: $key failed to load: $message")
                next.onError(errorSource, message, platform)
            }
        }
    }
}
