/*
 * Holds one FirebaseAnalytics reference; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package app.media.util

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsHolder {

    /**
     * Assigned by App.onCreate.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
}
