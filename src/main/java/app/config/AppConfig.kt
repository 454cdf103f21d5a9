package app.config

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import ads.platform.AdPlatform
import ads.platform.AdPlatformManager
import app.billing.BillingManager
import app.download.model.FileCategory
import app.download.model.SiteType
import app.download.model.WebSource
import app.media.util.MediaHelper
import com.torvenia.admanager.AdmobAppOpenAdManager
import java.io.File
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * The app's settings. The remote values are set by SplashActivity from the remote config and saved
 * in the default preferences under the keys initialize reads them back from.
 */
open class AppConfig {

    /**
     * Reads the saved values back from the default preferences. A key that was never saved keeps
     * the current value, so calling it again is harmless.
     */
    fun initialize(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        showAdOnStart = preferences.getBoolean("show_ad_on_start", showAdOnStart)
        showAdOnExitActivity = preferences.getBoolean("show_ad_on_exit_activity", showAdOnExitActivity)
        autoloadInterstitial = preferences.getBoolean("autoload_interstitial", autoloadInterstitial)
        autoloadInterstitialDelay = preferences.getLong("autoload_interstitial_delay", autoloadInterstitialDelay)
        interstitialMinSeconds = preferences.getInt("interstitial_min_seconds", interstitialMinSeconds)
        interstitialRandomSeconds = preferences.getInt("interstitial_random_seconds", interstitialRandomSeconds)
        downloadCountIntervalForRewardedVideo = preferences.getInt("download_count_interval_for_rewarded_video", downloadCountIntervalForRewardedVideo)
        adPlatforms = preferences.getString("ad_platforms_json_str", adPlatforms) ?: adPlatforms
        adPlatformsSort = preferences.getString("ad_platforms_sort_json_str", adPlatformsSort) ?: adPlatformsSort
        nativeAdFrequency = preferences.getInt("native_ad_frequency", nativeAdFrequency)
        nativeAdLoadCount = preferences.getInt("native_ad_load_count", nativeAdLoadCount)
        appOpenAdEnabled = preferences.getBoolean("app_open_ad_enabled", appOpenAdEnabled)
        hideBannerAfterRewardedEarn = preferences.getBoolean("hide_banner_after_rewarded_earn", hideBannerAfterRewardedEarn)
        showBanner = preferences.getBoolean("show_banner", showBanner)
        showNativeAd = preferences.getBoolean("show_native_ad", showNativeAd)
        isInappActive = preferences.getBoolean("is_inapp_active", isInappActive)
        appOpenAdDelay = preferences.getInt("appopenad_delay", appOpenAdDelay)
        firstNativeAdIndex = preferences.getInt("first_native_ad_index", firstNativeAdIndex)
        showGiftAdInToolbar = preferences.getBoolean("show_gift_ad_in_toolbar", showGiftAdInToolbar)
        downloadQuotaEnabled = preferences.getBoolean("download_quota_enabled", downloadQuotaEnabled)
        downloadQuotaPerRewarded = preferences.getInt("download_quota_per_rewarded", downloadQuotaPerRewarded)
        redirectToNewApp = preferences.getBoolean("redirect_to_new_app", redirectToNewApp)
        newAppPackageName = preferences.getString("new_app_package_name", newAppPackageName) ?: newAppPackageName
        isDownloadAvailable = preferences.getBoolean("is_download_available", isDownloadAvailable)
        extractSourceOrders = preferences.getString("extract_source_orders", extractSourceOrders) ?: extractSourceOrders
        bannedCountries = preferences.getString("banned_countries", bannedCountries) ?: bannedCountries
        checkBannedCountries = preferences.getBoolean("check_banned_countries", checkBannedCountries)
        twitterBearerToken = preferences.getString("twitter_bearer_token", twitterBearerToken) ?: twitterBearerToken
        contactEmail = preferences.getString("contact_email", contactEmail) ?: contactEmail
        instaStoryDownloaderAppInfos = readJsonObject(preferences, "insta_story_downloader_app_infos", instaStoryDownloaderAppInfos)
        pinterestDownloaderAppInfos = readJsonObject(preferences, "pinterest_downloader_app_infos", pinterestDownloaderAppInfos)
        twitterDownloaderAppInfos = readJsonObject(preferences, "twitter_downloader_app_infos", twitterDownloaderAppInfos)
        instagramDownloaderAppInfos = readJsonObject(preferences, "instagram_downloader_app_infos", instagramDownloaderAppInfos)
        tiktokDownloaderAppInfos = readJsonObject(preferences, "tiktok_downloader_app_infos", tiktokDownloaderAppInfos)
        facebookDownloaderAppInfos = readJsonObject(preferences, "facebook_downloader_app_infos", facebookDownloaderAppInfos)
        allDownloaderAppInfos = readJsonObject(preferences, "all_downloader_app_infos", allDownloaderAppInfos)
        showFamilyAppsInMain = preferences.getBoolean("show_family_apps_in_main", showFamilyAppsInMain)
        showFamilyAppsInPreferences = preferences.getBoolean("show_family_apps_in_preferences", showFamilyAppsInPreferences)
        familyApps = preferences.getString("family_apps", null)?.let {
            // An empty string is what a missing array was saved as.
            try { JSONArray(it) } catch (e: Exception) { null }
        } ?: familyApps

        // The manager is rebuilt only when the saved platforms changed.
        if (adPlatformManager == null || adPlatformsLoaded != adPlatforms) {
            adPlatformManager = AdPlatformManager(adPlatforms, adPlatformsSort)
            adPlatformsLoaded = adPlatforms
        }
        appOpenAdManager?.apply {
            enabled = appOpenAdEnabled && adsEnabled
            intervalSeconds = appOpenAdDelay
            appOpenPlacementId = adPlatformManager?.getPlatform(AdPlatform.ADMOB)?.placementGroups?.firstOrNull()?.appOpenAd ?: ""
        }
    }

    /** An empty or malformed saved text gives null; a key never saved keeps the current value. */
    private fun readJsonObject(preferences: SharedPreferences, key: String, current: JSONObject?): JSONObject? {
        val text = preferences.getString(key, null) ?: return current
        return try { JSONObject(text) } catch (e: Exception) { null }
    }

    /**
     * The one instance: Java callers take it as AppConfig.PremiumPurchaseController, and Kotlin
     * callers reach its members as AppConfig.
     */
    companion object PremiumPurchaseController : AppConfig() {

        @JvmField var showAdOnStart: Boolean = false
        @JvmField var showAdOnExitActivity: Boolean = false
        @JvmField var autoloadInterstitial: Boolean = false
        @JvmField var autoloadInterstitialDelay: Long = 0L
        @JvmField var interstitialMinSeconds: Int = 0
        @JvmField var interstitialRandomSeconds: Int = 0
        @JvmField var downloadCountIntervalForRewardedVideo: Int = 0
        /** JSON text; saved under "ad_platforms_json_str". */
        @JvmField var adPlatforms: String = ""
        /** JSON text; saved under "ad_platforms_sort_json_str". */
        @JvmField var adPlatformsSort: String = ""
        /** Every nativeAdFrequency-th row of the downloaded list is an ad, so it must not be 0. */
        @JvmField var nativeAdFrequency: Int = 5
        @JvmField var nativeAdLoadCount: Int = 1
        @JvmField var appOpenAdEnabled: Boolean = false
        @JvmField var hideBannerAfterRewardedEarn: Boolean = false
        @JvmField var showBanner: Boolean = false
        @JvmField var showNativeAd: Boolean = false
        @JvmField var isInappActive: Boolean = false
        @JvmField var appOpenAdDelay: Int = 10
        @JvmField var firstNativeAdIndex: Int = -1
        @JvmField var showGiftAdInToolbar: Boolean = false
        @JvmField var downloadQuotaEnabled: Boolean = false
        @JvmField var downloadQuotaPerRewarded: Int = 0
        @JvmField var redirectToNewApp: Boolean = false
        @JvmField var newAppPackageName: String = ""
        @JvmField var isDownloadAvailable: Boolean = true
        /** JSON object: a site code (WebSource.code) to its extractor codes, comma separated. */
        @JvmField var extractSourceOrders: String = ""
        @JvmField var bannedCountries: String = ""
        @JvmField var checkBannedCountries: Boolean = false
        @JvmField var twitterBearerToken: String = ""
        @JvmField var contactEmail: String = ""
        @JvmField var instaStoryDownloaderAppInfos: JSONObject? = null
        @JvmField var pinterestDownloaderAppInfos: JSONObject? = null
        @JvmField var twitterDownloaderAppInfos: JSONObject? = null
        @JvmField var instagramDownloaderAppInfos: JSONObject? = null
        @JvmField var tiktokDownloaderAppInfos: JSONObject? = null
        @JvmField var facebookDownloaderAppInfos: JSONObject? = null
        @JvmField var allDownloaderAppInfos: JSONObject? = null
        @JvmField var showFamilyAppsInMain: Boolean = false
        @JvmField var showFamilyAppsInPreferences: Boolean = false
        @JvmField var familyApps: JSONArray? = null

        @JvmField var appStartTime: Date = Date()
        /** Set when the splash screen hands over to the main screen. */
        @JvmField var configReady: Boolean = false

        /** This app's own downloader source; links of other sources belong to the family apps. */
        @JvmField var lastSource: WebSource? = SiteType.TWITTER.getSource()

        /** The one ad manager, built from adPlatforms and adPlatformsSort by initialize. */
        @JvmField var adPlatformManager: AdPlatformManager? = null

        /** The app-open ad manager the App creates; initialize gives it the config's settings. */
        @JvmField var appOpenAdManager: AdmobAppOpenAdManager? = null

        /** Downloads granted so far; App.downloadSuccessCount of them are used. */
        @JvmField var downloadQuota: Int = 0

        @JvmField var maxFileNameLength: Int = 100

        /** The ad platforms JSON the manager was built from. */
        private var adPlatformsLoaded: String? = null

        val adsEnabled: Boolean
            get() = !BillingManager.isPremium()

        val showMrecAd: Boolean
            get() = showBanner && adsEnabled

        val rewardedAdsEnabled: Boolean
            get() = downloadQuotaEnabled && adsEnabled

        val usedDownloadCount: Int
            get() = App.downloadSuccessCount

        val downloadedCount: Int
            get() = App.downloadSuccessCount

        /** Readies the ads for the activity; with showAd an interstitial is shown too. */
        fun prepare(activity: Activity, showAd: Boolean) {
            adPlatformManager?.initialize(activity)
            adPlatformManager?.preload(activity)
            if (showAd && adsEnabled) {
                adPlatformManager?.showInterstitialAd(activity)
            }
        }

        /** Called when a page is shown; with showAd an interstitial is shown. */
        fun onFragmentShown(activity: AppCompatActivity, showAd: Boolean) {
            if (showAd && adsEnabled) {
                adPlatformManager?.showInterstitialAd(activity)
            }
        }

        /**
         * Called (under this name) by the OK button of a purchase's result dialog once the purchase
         * succeeded and is saved: the premium state reaches the ad managers, so the app-open ad stops
         * with the other ads. No purchase flow starts again here.
         */
        fun startPurchase() {
            appOpenAdManager?.enabled = appOpenAdEnabled && adsEnabled
        }

        /** The read buffer of a download, in bytes. */
        fun getBufferSize(): Int = 8 * 1024

        /** A rewarded ad was watched: it grants downloadQuotaPerRewarded more downloads. */
        fun addCount() {
            downloadQuota += downloadQuotaPerRewarded
        }

        /** With no rewarded ad to earn more, the quota is renewed. */
        fun onDownloadQuotaFinished() {
            downloadQuota += downloadQuotaPerRewarded
        }

        /** The ads the AdMob platform holds loaded for the activity. */
        fun getAdCount(activity: AppCompatActivity): Int {
            if (!adsEnabled) return 0
            return adPlatformManager?.getPlatform(AdPlatform.ADMOB)?.getAds(activity)?.size ?: 0
        }

        /** Shows a native ad of the size ("small", "medium") in the container. */
        fun showAd(activity: AppCompatActivity, container: ViewGroup, size: String) {
            loadNativeAd(activity, container, size)
        }

        /** Loads a native ad into the container; size ("small", "medium") is the slot's. */
        fun loadNativeAd(activity: Activity, container: ViewGroup, size: String) {
            if (!adsEnabled) return
            // Through the manager, which gives the container an id to find it by once the ad has loaded.
            adPlatformManager?.loadNativeAd(activity, container, size)
        }

        /** The extractor codes configured for a site code, comma separated; "" when none is. */
        fun extractOrderForSource(code: String): String {
            return try {
                JSONObject(extractSourceOrders).optString(code.uppercase(Locale.ENGLISH), "")
            } catch (e: Exception) {
                ""
            }
        }

        /** The extractor codes configured for the site of the url; null for a url of no known site. */
        fun extractOrderForUrl(url: String): String? {
            val source = MediaHelper.detectSource(url) ?: return null
            return extractOrderForSource(source.code)
        }

        /**
         * The folder a download of the file type (FileCategory id) is saved in: from Android 10 on a
         * MediaStore RELATIVE_PATH such as "Movies/<app name>", before that an absolute directory.
         */
        fun getDownloadDirectoryPath(context: Context, fileType: Int): String {
            val standardDirectory = when (fileType) {
                FileCategory.VIDEO.fileType.id -> Environment.DIRECTORY_MOVIES
                FileCategory.AUDIO.fileType.id -> Environment.DIRECTORY_MUSIC
                else -> Environment.DIRECTORY_PICTURES
            }
            val appFolder = context.getString(R.string.app_name)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                standardDirectory + File.separator + appFolder
            } else {
                File(Environment.getExternalStoragePublicDirectory(standardDirectory), appFolder).absolutePath
            }
        }
    }
}
