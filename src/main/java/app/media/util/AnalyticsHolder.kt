package app.media.util

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsHolder {

    /**
     * Null until some caller assigns it; readers must handle the unset case.
     */
    var analytics: FirebaseAnalytics? = null
}
