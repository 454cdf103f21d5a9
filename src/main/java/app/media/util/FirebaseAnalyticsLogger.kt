package app.media.util

import android.os.Bundle

object FirebaseAnalyticsLogger {
    /**
     * Must be assigned before any log call, or access throws.
     */
    lateinit var firebaseAnalyticWrapper: AnalyticsHolder
    fun logEvent(event:String){
        firebaseAnalyticWrapper.firebaseAnalytics.b.zzg(event,null)
    }

    fun logEventWithParams(event: String, params: Bundle){
        firebaseAnalyticWrapper.firebaseAnalytics.b.zzg(event,params)
    }
}
