/*
 * Forwards named analytics events to the holder's Firebase Analytics instance;
 * firebaseAnalyticWrapper must be set before any call.
 */
package app.media.util

import android.os.Bundle

object FirebaseAnalyticsLogger {
    lateinit var firebaseAnalyticWrapper: AnalyticsHolder
    @JvmStatic
    fun logEvent(event:String){
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent(event, null)
    }

    @JvmStatic
    fun logEventWithParams(event: String, params: Bundle){
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent(event, params)
    }
}
