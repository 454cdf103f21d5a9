package app.config

import android.app.Application
import androidx.preference.PreferenceManager
import app.log.Timber
import app.media.util.AnalyticsHolder
import app.media.util.FirebaseAnalyticsLogger
import app.media.util.PrefsHolder
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The application: sets up, once per process, the logging, the shared preferences and the
 * analytics that every screen uses.
 */
class App : Application() {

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
    }
}
