/*
 * Carries the review manager and, once obtained, the ReviewInfo used to launch the review flow.
 */
package app.media.util

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

class ReviewState(requestReviewFlow: Boolean) {
    var reviewInfo: ReviewInfo? = null
    lateinit var reviewManager: ReviewManager
}
