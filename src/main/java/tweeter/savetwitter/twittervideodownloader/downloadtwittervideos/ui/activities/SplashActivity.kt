/*
 * Shows the splash screen and gets app state ready while it is visible. onCreate updates the
 * security provider, starts the ad platform, and uses a stored timestamp to decide whether to
 * fetch remote config, which happens at most once per 12 hours. It also requeues unfinished
 * downloads on an IO coroutine and posts ConfigLoadRunnable and a 2-second SplashDelayRunnable to
 * the main looper. When a fetch runs, FirebaseConfigListener merges the remote JSON into
 * AppConfig, saves the merged values and the fetch time to default shared preferences, and then
 * calls AppConfig.initialize. The public configLoaded flag becomes true at once when the fetch is
 * skipped, or only after that listener's finally block.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import app.config.AppConfig
import app.config.FetchIntervalSetter
import app.download.DownloadQueue
import app.download.model.DownloadStatus
import app.log.Timber
import app.splash.ConfigLoadRunnable
import app.splash.SplashDelayRunnable

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.util.Date
import java.util.concurrent.TimeUnit

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase

class SplashActivity : AppCompatActivity() {

    /**
     * Requeue work runs on IO threads through this scope, apart from the main-thread steps that
     * follow it in onCreate.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    companion object {
        const val NO_VALUE = 0
    }

    /**
     * Holds the handler that schedules the delayed SplashDelayRunnable.
     */
    private var handler: Handler? = null
    @JvmField
    var configLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fullscreen
        super.onCreate(savedInstanceState)

        // The fullscreen flag goes on the decor view before the layout is set.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        supportActionBar?.hide()


        setContentView(R.layout.activity_splash)


        // Keep the security provider up to date
        try {
            // Both failure cases are caught and startup continues. A repairable Play Services
            // problem posts a system error notification, while a missing Play Services is only
            // logged.
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            GoogleApiAvailability.getInstance().showErrorNotification(applicationContext, e.connectionStatusCode)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Timber.error("Google Play Services not available.")
        }


        supportActionBar?.hide()


        // Init ads provider
        AppConfig.adPlatformManager?.initialize(this)
        // Skipped entirely when adPlatformManager is null; initialize is called before preload.
        AppConfig.adPlatformManager?.preload(this)


        // Load preferences
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Read configs from firebase at most every 12 hours
        val lastDateConfigsRead = preferences.getLong("last_date_configs_read_from_firebase", 0L)

        // A stored value of 0 (the default when the key was never written) forces a fetch.
        // Otherwise the elapsed milliseconds are converted to whole hours, truncating. For
        // example, 41,400,000 ms (11.5 h) becomes 11, so the fetch is skipped, while 43,200,000 ms
        // becomes 12 and a fetch runs.
        val shouldReadConfigsFromFirebase = if (lastDateConfigsRead > 0) {
            val lastDateConfigsReadAsDate = Date(lastDateConfigsRead)
            val currentDate = Date()
            val differenceBetween = TimeUnit.HOURS.convert(currentDate.time - lastDateConfigsReadAsDate.time, TimeUnit.MILLISECONDS)
            differenceBetween >= 12
        } else {
            true
        }

        // The timestamp is written only by the listener's success path, so a failed fetch leaves
        // the old value and the next launch tries again.
        if (shouldReadConfigsFromFirebase) {

            // Initialize configuration from firebase
            val remoteConfig = FirebaseRemoteConfig.getInstance()

            // FetchIntervalSetter is applied to the builder before build(), so any settings it
            // sets end up in the config settings.
            val configSetting = FirebaseRemoteConfigSettings.Builder().also(FetchIntervalSetter).build()


            // The settings task is not awaited; fetchAndActivate is started right after it.
            remoteConfig.setConfigSettingsAsync(configSetting)



            // Because the activity is passed, the Task API ties the listener to this activity's
            // lifecycle and removes it when the activity stops. If that happens before completion,
            // configLoaded is not set by this path.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, FirebaseConfigListener(remoteConfig, preferences, this))


        }
        else {
            Timber.debug("AppConfig.initAppConfigFromFirebase")

            // No fetch is needed, so the flag is set immediately. AppConfig.initialize is called
            // only from the listener, never on this path.
            configLoaded = true
        }


        // Recorded while any remote fetch may still be in flight, so it marks the start of this
        // onCreate rather than the point when config is ready.
        AppConfig.appStartTime = Date()


        // Posted to the main looper, so it runs after onCreate returns, not inline.
        Handler(Looper.getMainLooper()).post(ConfigLoadRunnable(this))



        // Refill download queue with failed and waiting downloads
        scope.launch {


            // The query runs off the main thread on the IO dispatcher from scope.
            val filesDaoHelper = AppDatabase.getInstance(this@SplashActivity).fileDao()

            // Selects entries in any of the four unfinished states: downloading, paused, waiting
            // or failed.
            val fileEntities = filesDaoHelper.getFilesByTypes(DownloadStatus.DOWNLOADING.status, DownloadStatus.PAUSED.status, DownloadStatus.WAITING.status, DownloadStatus.FAILED.status)

            // A null result skips requeueing; an empty list makes the loop a no-op.
            fileEntities?.let {
                // Entries are enqueued in list order. The first false return from enqueue stops
                // the loop, so that entry and all later ones are not enqueued in this pass.
                for (fileEntity in it) {
                    // Try to enqueue till fail
                    if (!DownloadQueue.enqueue(fileEntity, false)) {
                        break
                    }

                    // The status is rewritten only after enqueue has accepted the entry, and only
                    // on this object; no DAO write follows in this block.
                    if (fileEntity.downloadStatus == DownloadStatus.DOWNLOADING.status)
                        fileEntity.downloadStatus = DownloadStatus.PAUSED.status
                }
            }

        }


        handler = Handler(Looper.getMainLooper())
        // The splash delay is fixed at 2000 ms after onCreate and does not wait for the remote
        // config fetch or the requeue coroutine.
        handler!!.postDelayed(SplashDelayRunnable(this), 2000L)
    }



    private class FirebaseConfigListener<TResult>(private val remoteConfig: FirebaseRemoteConfig, private val preferences: SharedPreferences, private val activity: SplashActivity) : OnCompleteListener<TResult> {

        /**
         * If the task failed, the success block is skipped and nothing is merged or saved. Any
         * exception in the success block, such as a missing "configs" object or an unparsable JSON
         * string, is logged by the catch. In every case the finally block initializes AppConfig
         * and sets configLoaded.
         */
        override fun onComplete(task: Task<TResult>) {

            try {
                if (task.isSuccessful) {


                    // The remote value is one JSON string whose "configs" object holds every key
                    // read below.
                    val firebaseAppConfigsJsonString = remoteConfig.getString("kotlin_twitter_video")
                    val firebaseAppConfigs = JSONObject(firebaseAppConfigsJsonString).getJSONObject("configs")

                    val appConfig = AppConfig

                    // Each opt call passes the current AppConfig value as its fallback, so a
                    // missing key leaves that setting unchanged. The org.json optBoolean also
                    // accepts the strings "true" and "false".
                    appConfig.showAdOnStart = firebaseAppConfigs.optBoolean("show_ad_on_start", appConfig.showAdOnStart)
                    appConfig.showAdOnExitActivity = firebaseAppConfigs.optBoolean("show_ad_on_exit_activity", appConfig.showAdOnExitActivity)
                    appConfig.autoloadInterstitial = firebaseAppConfigs.optBoolean("autoload_interstitial", appConfig.autoloadInterstitial)
                    appConfig.autoloadInterstitialDelay = firebaseAppConfigs.optLong("autoload_interstitial_delay", appConfig.autoloadInterstitialDelay)
                    appConfig.interstitialMinSeconds = firebaseAppConfigs.optInt("interstitial_min_seconds", appConfig.interstitialMinSeconds)
                    appConfig.interstitialRandomSeconds = firebaseAppConfigs.optInt("interstitial_random_seconds", appConfig.interstitialRandomSeconds)
                    appConfig.downloadCountIntervalForRewardedVideo = firebaseAppConfigs.optInt("download_count_interval_for_rewarded_video", appConfig.downloadCountIntervalForRewardedVideo)
                    appConfig.adPlatforms = firebaseAppConfigs.optString("ad_platforms", appConfig.adPlatforms)
                    appConfig.adPlatformsSort = firebaseAppConfigs.optString("ad_platforms_sort", appConfig.adPlatformsSort)
                    appConfig.nativeAdFrequency = firebaseAppConfigs.optInt("native_ad_frequency", appConfig.nativeAdFrequency)
                    appConfig.nativeAdLoadCount = firebaseAppConfigs.optInt("native_ad_load_count", appConfig.nativeAdLoadCount)
                    appConfig.appOpenAdEnabled = firebaseAppConfigs.optBoolean("app_open_ad_enabled", appConfig.appOpenAdEnabled)
                    appConfig.hideBannerAfterRewardedEarn = firebaseAppConfigs.optBoolean("hide_banner_after_rewarded_earn", appConfig.hideBannerAfterRewardedEarn)
                    appConfig.showBanner = firebaseAppConfigs.optBoolean("show_banner", appConfig.showBanner)
                    appConfig.showNativeAd = firebaseAppConfigs.optBoolean("show_native_ad", appConfig.showNativeAd)
                    appConfig.isInappActive = firebaseAppConfigs.optBoolean("is_inapp_active", appConfig.isInappActive)
                    appConfig.appOpenAdDelay = firebaseAppConfigs.optInt("appopenad_delay", appConfig.appOpenAdDelay)
                    appConfig.firstNativeAdIndex = firebaseAppConfigs.optInt("first_native_ad_index", appConfig.firstNativeAdIndex)
                    appConfig.showGiftAdInToolbar = firebaseAppConfigs.optBoolean("show_gift_ad_in_toolbar", appConfig.showGiftAdInToolbar)
                    appConfig.downloadQuotaEnabled = firebaseAppConfigs.optBoolean("download_quota_enabled", appConfig.downloadQuotaEnabled)
                    appConfig.downloadQuotaPerRewarded = firebaseAppConfigs.optInt("download_quota_per_rewarded", appConfig.downloadQuotaPerRewarded)
                    appConfig.redirectToNewApp = firebaseAppConfigs.optBoolean("redirect_to_new_app", appConfig.redirectToNewApp)
                    appConfig.newAppPackageName = firebaseAppConfigs.optString("new_app_package_name", appConfig.newAppPackageName)

                    appConfig.isDownloadAvailable = firebaseAppConfigs.optBoolean("is_download_available", appConfig.isDownloadAvailable)

                    appConfig.extractSourceOrders = firebaseAppConfigs.optString("extract_source_orders", appConfig.extractSourceOrders)

                    appConfig.bannedCountries = firebaseAppConfigs.optString("banned_countries", appConfig.bannedCountries)
                    appConfig.checkBannedCountries = firebaseAppConfigs.optBoolean("check_banned_countries", appConfig.checkBannedCountries)
                    appConfig.twitterBearerToken = firebaseAppConfigs.optString("twitter_bearer_token", appConfig.twitterBearerToken)

                    appConfig.contactEmail = firebaseAppConfigs.optString("contact_email", appConfig.contactEmail)


                    // Each per-app info object is parsed in its own try. A malformed string makes
                    // the JSONObject constructor throw, and the empty catch keeps the previous
                    // object, so one bad entry cannot stop the rest of the merge.
                    try {
                        val instagramStoryDownloaderAppInfosJsonStr = firebaseAppConfigs.optString("insta_story_downloader_app_infos", appConfig.instaStoryDownloaderAppInfos.toString())
                        appConfig.instaStoryDownloaderAppInfos = JSONObject(instagramStoryDownloaderAppInfosJsonStr)
                    } catch (e: Exception) { }

                    try {
                        val pinterestDownloaderAppInfosJsonStr = firebaseAppConfigs.optString("pinterest_downloader_app_infos", appConfig.pinterestDownloaderAppInfos.toString())
                        appConfig.pinterestDownloaderAppInfos = JSONObject(pinterestDownloaderAppInfosJsonStr)
                    } catch (e: Exception) { }

                    try {
                        val twitterDownloaderAppInfosJsonStr = firebaseAppConfigs.optString("twitter_downloader_app_infos", appConfig.twitterDownloaderAppInfos.toString())
                        appConfig.twitterDownloaderAppInfos = JSONObject(twitterDownloaderAppInfosJsonStr)
                    } catch (e: Exception) { }
                    try {
                        val instagramDownloaderAppInfosJsonStr = firebaseAppConfigs.optString("instagram_downloader_app_infos", appConfig.instagramDownloaderAppInfos.toString())
                        appConfig.instagramDownloaderAppInfos = JSONObject(instagramDownloaderAppInfosJsonStr)
                    } catch (e: Exception) { }
                    try {
                        val tiktokDownloaderAppInfosJsonStr = firebaseAppConfigs.optString("tiktok_downloader_app_infos", appConfig.tiktokDownloaderAppInfos.toString())
                        appConfig.tiktokDownloaderAppInfos = JSONObject(tiktokDownloaderAppInfosJsonStr)
                    } catch (e: Exception) { }
                    try {
                        val facebookDownloaderAppInfosJsonStr = firebaseAppConfigs.optString("facebook_downloader_app_infos", appConfig.facebookDownloaderAppInfos.toString())
                        appConfig.facebookDownloaderAppInfos = JSONObject(facebookDownloaderAppInfosJsonStr)
                    } catch (e: Exception) { }
                    try {
                        val anyDownloaderAppInfosJsonStr = firebaseAppConfigs.optString("all_downloader_app_infos", appConfig.allDownloaderAppInfos.toString())
                        appConfig.allDownloaderAppInfos = JSONObject(anyDownloaderAppInfosJsonStr)
                    } catch (e: Exception) { }

                    appConfig.showFamilyAppsInMain = firebaseAppConfigs.optBoolean("show_family_apps_in_main", appConfig.showFamilyAppsInMain)
                    appConfig.showFamilyAppsInPreferences = firebaseAppConfigs.optBoolean("show_family_apps_in_preferences", appConfig.showFamilyAppsInPreferences)

                    try {
                        // getJSONArray throws when the key is missing or is not an array, so
                        // familyApps keeps its old value in those cases.
                        appConfig.familyApps = firebaseAppConfigs.getJSONArray("family_apps")
                    } catch (e: Exception) { }




                    // Everything saved below is read back from AppConfig after the merge, so a key
                    // missing remotely saves again the value AppConfig already held.
                    val preferencesEditor = preferences.edit()


                    preferencesEditor.putBoolean("show_ad_on_start", appConfig.showAdOnStart)
                    preferencesEditor.putBoolean("show_ad_on_exit_activity", appConfig.showAdOnExitActivity)
                    preferencesEditor.putBoolean("autoload_interstitial", appConfig.autoloadInterstitial)
                    preferencesEditor.putLong("autoload_interstitial_delay", appConfig.autoloadInterstitialDelay)
                    preferencesEditor.putInt("interstitial_min_seconds", appConfig.interstitialMinSeconds)
                    preferencesEditor.putInt("interstitial_random_seconds", appConfig.interstitialRandomSeconds)
                    preferencesEditor.putInt("download_count_interval_for_rewarded_video", appConfig.downloadCountIntervalForRewardedVideo)
                    // The two ad platform strings are saved under keys ending in "_json_str",
                    // which differ from their remote keys; any reader must use these saved names.
                    preferencesEditor.putString("ad_platforms_json_str", appConfig.adPlatforms)
                    preferencesEditor.putString("ad_platforms_sort_json_str", appConfig.adPlatformsSort)
                    preferencesEditor.putInt("native_ad_frequency", appConfig.nativeAdFrequency)
                    preferencesEditor.putInt("native_ad_load_count", appConfig.nativeAdLoadCount)
                    preferencesEditor.putBoolean("app_open_ad_enabled", appConfig.appOpenAdEnabled)
                    preferencesEditor.putBoolean("hide_banner_after_rewarded_earn", appConfig.hideBannerAfterRewardedEarn)
                    preferencesEditor.putBoolean("show_banner", appConfig.showBanner)
                    preferencesEditor.putBoolean("show_native_ad", appConfig.showNativeAd)
                    preferencesEditor.putBoolean("is_inapp_active", appConfig.isInappActive)
                    preferencesEditor.putInt("appopenad_delay", appConfig.appOpenAdDelay)
                    preferencesEditor.putInt("first_native_ad_index", appConfig.firstNativeAdIndex)
                    preferencesEditor.putBoolean("show_gift_ad_in_toolbar", appConfig.showGiftAdInToolbar)
                    preferencesEditor.putBoolean("download_quota_enabled", appConfig.downloadQuotaEnabled)
                    preferencesEditor.putInt("download_quota_per_rewarded", appConfig.downloadQuotaPerRewarded)
                    preferencesEditor.putBoolean("redirect_to_new_app", appConfig.redirectToNewApp)
                    preferencesEditor.putString("new_app_package_name", appConfig.newAppPackageName)
                    preferencesEditor.putBoolean("is_download_available", appConfig.isDownloadAvailable)

                    preferencesEditor.putString("extract_source_orders", appConfig.extractSourceOrders)
                    preferencesEditor.putString("banned_countries", appConfig.bannedCountries)

                    preferencesEditor.putBoolean("check_banned_countries", appConfig.checkBannedCountries)
                    preferencesEditor.putString("twitter_bearer_token", appConfig.twitterBearerToken)
                    preferencesEditor.putString("contact_email", appConfig.contactEmail)

                    try {
                        // A null object is saved as an empty string, not as a missing key.
                        preferencesEditor.putString("insta_story_downloader_app_infos", appConfig.instaStoryDownloaderAppInfos?.toString() ?:"")
                    } catch (e: Exception) { }
                    try {
                        preferencesEditor.putString("pinterest_downloader_app_infos", appConfig.pinterestDownloaderAppInfos?.toString() ?:"")
                    } catch (e: Exception) { }
                    try {
                        preferencesEditor.putString("twitter_downloader_app_infos", appConfig.twitterDownloaderAppInfos?.toString() ?:"")
                    } catch (e: Exception) { }
                    try {
                        preferencesEditor.putString("instagram_downloader_app_infos", appConfig.instagramDownloaderAppInfos?.toString() ?:"")
                    } catch (e: Exception) { }
                    try {
                        preferencesEditor.putString("tiktok_downloader_app_infos", appConfig.tiktokDownloaderAppInfos?.toString() ?:"")
                    } catch (e: Exception) { }
                    try {
                        preferencesEditor.putString("facebook_downloader_app_infos", appConfig.facebookDownloaderAppInfos?.toString() ?:"")
                    } catch (e: Exception) { }
                    try {
                        preferencesEditor.putString("all_downloader_app_infos", appConfig.allDownloaderAppInfos?.toString() ?:"")
                    } catch (e: Exception) { }


                    preferencesEditor.putBoolean("show_family_apps_in_main", appConfig.showFamilyAppsInMain)
                    preferencesEditor.putBoolean("show_family_apps_in_preferences", appConfig.showFamilyAppsInPreferences)

                    try {

                        preferencesEditor.putString("family_apps", appConfig.familyApps?.toString() ?: "")
                    } catch (e: Exception) { }



                    // Written last in the same editor, so the timestamp that throttles fetching is
                    // saved together with the configs it belongs to.
                    preferencesEditor.putLong("last_date_configs_read_from_firebase", Date().time)

                    // apply() writes to memory at once and to disk asynchronously, so the finally
                    // block can run before the disk write finishes.
                    preferencesEditor.apply()

                }
            } catch (e: Exception) {
                Timber.error(e)
            } finally {
                Timber.debug("AppConfig.initAppConfigFromFirebase")
                // Runs after the merge and the apply call on success, and also when the task
                // failed or parsing threw.
                AppConfig.initialize(this.activity.applicationContext)

                this.activity.configLoaded = true
            }

        }
    }

}
