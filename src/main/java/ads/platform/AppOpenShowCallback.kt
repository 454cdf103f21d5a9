package ads.platform

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.torvenia.admanager.AdmobAppOpenAdManager
import java.util.Date

/**
 * Keeps the app-open manager's state in step with the full-screen ad's lifecycle.
 */
class AppOpenShowCallback(val manager: AdmobAppOpenAdManager) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // Dismissal resets the interval timer, drops the used ad, clears the showing flag and
        // starts loading the next ad straight away.
        manager.lastShownDate = Date()
        manager.listener?.onAdDismissed(manager.platform)
        manager.appOpenAd = null
        manager.isShowing = false
        manager.loadAd(null)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
        // A failed show only reports the error; the ad, isShowing and lastShownDate stay as they
        // were.
        manager.listener?.onAdError(AdErrorSource.PLATFORM, adError?.message ?: "", manager.platform)


    }

    override fun onAdShowedFullScreenContent() {
        // Setting isShowing here blocks the manager from showing again while this ad is on screen.
        manager.lastShownDate = Date()
        manager.isShowing = true
        manager.listener?.onAdShown(manager.platform)


    }
}
