package app.config

import android.app.Application
import androidx.preference.PreferenceManager
import app.billing.BillingCallbacks
import app.billing.BillingClientWrapper
import app.billing.BillingManager
import app.billing.BillingManagerListener
import app.billing.BillingSetupListener
import app.billing.DownloadStore
import app.log.Timber
import app.media.util.AnalyticsHolder
import app.media.util.FirebaseAnalyticsLogger
import app.media.util.PrefsHolder
import com.android.billingclient.api.BillingClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.torvenia.admanager.AdmobAppOpenAdManager

/**
 * The application: sets up, once per process, the logging, the shared preferences, the
 * analytics, the ad managers and the billing client that every screen uses.
 */
class App : Application(), BillingManagerListener {

    companion object {
        /** Downloads finished successfully in this process. */
        var downloadSuccessCount: Int = 0
    }

    override fun onCreate() {
        super.onCreate()
        Timber.forest = arrayOf<Timber.Tree>(ReleaseLogTree())
        PrefsHolder.prefs = PreferenceManager.getDefaultSharedPreferences(this)
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper = AnalyticsHolder().apply {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this@App)
        }
        // The app-open ad manager, then the ad manager from the saved config (initialize gives
        // the app-open manager its placement and settings).
        AppConfig.appOpenAdManager = AdmobAppOpenAdManager(this, "", AppOpenEventLogger(), NullAnalyticsListener())
        AppConfig.initialize(this)
        // The billing client's purchase updates go through DownloadStore to BillingCallbacks.
        val billingWrapper = BillingClientWrapper(BillingCallbacks())
        billingWrapper.billingClient = BillingClient.newBuilder(this)
            .setListener(DownloadStore(billingWrapper)).enablePendingPurchases().build()
        BillingManager.billingWrapper = billingWrapper
        BillingManager.billingManagerListener = this
        billingWrapper.billingClient.startConnection(BillingSetupListener(billingWrapper))
    }

    /** The billing client is connected and knows the products: the saved premium state is re-synced. */
    override fun onPremiumChanged() {
        BillingManager.refreshPurchases()
    }
}
