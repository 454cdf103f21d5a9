/*
 * When invoked, launches the Play in-app review flow with the shared ReviewState's manager and
 * ReviewInfo, registering a success listener that runs on the main thread. If reviewInfo has not
 * been set yet, invoking does nothing.
 */
package app.media.util

import android.app.Activity
import com.google.android.play.core.tasks.Task
import com.google.android.play.core.tasks.TaskExecutors

class ReviewFlowLambda(private val inAppRateUtils: ReviewState, private val activity: Activity): () -> Unit  {

    override fun invoke() {
        if(inAppRateUtils.reviewInfo != null) {
            val flow: Task<Void> = inAppRateUtils.reviewManager.launchReviewFlow(activity, inAppRateUtils.reviewInfo!!)
            flow.addOnSuccessListener(TaskExecutors.MAIN_THREAD, InAppReviewSuccessListener.instance)
        }
    }
}
