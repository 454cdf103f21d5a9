/*
 * Completion listener for the in-app review request. On success it stores the returned ReviewInfo
 * in the shared ReviewState before invoking the callback, so the callback sees the stored value. A
 * failed task changes nothing.
 */
package app.media.util;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReviewFlowHolder implements OnCompleteListener<ReviewInfo> {
    public final ReviewState helper;
    public final Function0<Unit> callback;

    public ReviewFlowHolder(ReviewState helper, Function0<Unit> callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        // A failed request leaves reviewInfo unset, so the callback launches nothing.
        if (task.isSuccessful()) {
            helper.setReviewInfo(task.getResult());
            callback.invoke();
        }
    }
}
