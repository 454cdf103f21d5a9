/*
 * Keeps a reference to the activity most recently started or resumed, registering for activity
 * lifecycle callbacks as soon as it is constructed.
 */
package ads.platform

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class ActivityTracker(application: Application) : Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The reference is cleared when any activity is destroyed, even one that is not the
        // tracked activity, so readers must handle null.
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
