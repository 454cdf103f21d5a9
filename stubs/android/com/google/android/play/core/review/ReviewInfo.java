// Stand-in for Play Core in-app review (com.google.android.play:core 1.x, not served):
// com.google.android.play.core.review.ReviewInfo, the handle requestReviewFlow() gives.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final long requestTimeMillis;

    ReviewInfo(long requestTimeMillis) {
        this.requestTimeMillis = requestTimeMillis;
    }
}
