/*
 * Loads an AdMob app-open ad and shows it whenever the whole app returns to the foreground. The
 * inherited activity tracker supplies the activity to show on, and the process lifecycle observer
 * triggers the show check on each resume. State is shared with AppOpenShowCallback, which updates
 * lastShownDate, isShowing and appOpenAd and calls loadAd again after each dismissal. Loaded ads
 * count as usable for four hours, and shows are spaced by intervalSeconds and skipped for excluded
 * activity class names.
 */
package com.torvenia.admanager

import android.app.Application
import ads.platform.ActivityTracker
import ads.platform.AdErrorSource
import ads.platform.AdEventListener
import ads.platform.AdLoadListener
import ads.platform.AdPlatform
import ads.platform.AppOpenShowCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AdmobAppOpenAdManager(val application: Application, var appOpenPlacementId:String, var listener: AdEventListener?, var loadListener: AdLoadListener?) :
    ActivityTracker(application), LifecycleObserver {

    var appOpenAd: AppOpenAd? = null
    var isShowing = false

    var platform= AdPlatform.ADMOB

    var intervalSeconds: Int = 10
    var enabled: Boolean = true

    var lastLoadTime: Long = 0
    var lastShownDate: Date? = null

    var excludedActivities: ArrayList<String> = ArrayList()

    init {
        // Observe app-wide foreground events once all properties are set
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * An ad is usable only within 14,400,000 ms (4 hours) of loading; for example, an ad loaded 5
     * hours ago fails this check.
     */
    fun isAdAvailable(): Boolean {
        return (appOpenAd != null && (Date().time - lastLoadTime) < 14400000)
    }

    /**
     * Results always go to loadListener, not to the callback argument; a disabled manager returns
     * without notifying anyone.
     */
    fun loadAd(callback: AdLoadListener?) {
        if (!enabled) {

            return
        }
        // An ad that is still usable is reported as loaded again without a new request.
        if (isAdAvailable()) {

            loadListener?.onLoaded(platform)
            return
        }
        val request = AdRequest.Builder().build()
        // Loads against the application context in portrait orientation; the result is stored with
        // its load time for the four-hour check.
        AppOpenAd.load(
            application, appOpenPlacementId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    lastLoadTime = Date().time
                    loadListener?.onLoaded(platform)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    loadListener?.onError(AdErrorSource.PLATFORM, error.message, platform)
                }
            })
    }

    /**
     * Runs on each process-level resume, that is, when the app as a whole comes to the foreground,
     * not on every activity change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onStart() {
        if (!enabled) {
            return
        }
        val activity = currentActivity
        // With no tracked activity there is nothing to show on, so this only prepares an ad for
        // the next resume.
        if (activity == null) {
            this.loadAd(null)
            return
        }
        // Show only when the interval since the last show has passed and the activity is not excluded
        val appResumeRule =
            lastShownDate?.let {
                // Elvis binds tighter than &&, so a missing lastShownDate counts as past the
                // interval while the exclusion check still applies; with intervalSeconds 10, a
                // show 12 s ago passes and one exactly 10 s ago does not.
                val elapsedSeconds = (Date().time - it.time) / 1000
                (Date().time - it.time) / 1000 > intervalSeconds
            } ?: true && !excludedActivities.contains(activity.javaClass.simpleName)
        if (appResumeRule) {
            if (enabled) {
                // A missing or expired ad is reported as an error and a load starts, so the next
                // resume can show it.
                if (!isAdAvailable()) {
                    listener?.onAdError(AdErrorSource.PLATFORM, "${platform.name} adopen >> noads loaded", platform)
                    loadAd(null)
                } else if (!isShowing) {
                    // The callback is attached before show so that dismissal resets state and
                    // reloads; isShowing blocks a second show over an ad already on screen.
                    appOpenAd?.fullScreenContentCallback = (AppOpenShowCallback(this))
                    appOpenAd?.show(activity)
                }
            }
        }
    }
}
