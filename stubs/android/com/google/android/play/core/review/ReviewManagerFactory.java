// Stand-in for Play Core in-app review (com.google.android.play:core 1.x, not served):
// com.google.android.play.core.review.ReviewManagerFactory. The manager it creates is the
// stand-in's StandInReviewManager: a review flow that is granted and completes.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        Context appContext = context.getApplicationContext();
        return new StandInReviewManager(appContext != null ? appContext : context);
    }
}
