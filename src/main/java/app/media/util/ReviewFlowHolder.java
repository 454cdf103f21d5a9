package app.media.util;

/**
 * Pairs the review state with its callback so both reach the request listener together.
 */
public final class ReviewFlowHolder {
    public final ReviewState helper;
    public final j.q.a.a callback;

    public ReviewFlowHolder(ReviewState helper, j.q.a.a callback) {
        this.helper = helper;
        this.callback = callback;
    }
}
