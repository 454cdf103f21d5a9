// Part of the stand-in for Play Core in-app review (com.google.android.play:core 1.x, not
// served), no class of the real library: the ReviewManager ReviewManagerFactory creates.
// requestReviewFlow() gives a ReviewInfo; launchReviewFlow(...) shows nothing and completes
// successfully, as the Play Store does once its review card is closed. Each launched flow is
// recorded in launchedReviewFlows() (the activity's class name) and in the log (tag "Review").
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.CompletedTask;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInReviewManager implements ReviewManager {
    private static final List<String> LAUNCHED = Collections.synchronizedList(new ArrayList<>());

    private final Context context;

    StandInReviewManager(Context context) {
        this.context = context;
    }

    /** Test hook: the class names of the activities a review flow was launched from, oldest first. */
    public static List<String> launchedReviewFlows() {
        synchronized (LAUNCHED) {
            return new ArrayList<>(LAUNCHED);
        }
    }

    /** Test hook: forgets the launched review flows. */
    public static void reset() {
        LAUNCHED.clear();
    }

    @Override
    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("Review", "requestReviewFlow for " + context.getPackageName());
        return CompletedTask.success(new ReviewInfo(System.currentTimeMillis()));
    }

    @Override
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            return CompletedTask.failure(new IllegalArgumentException("ReviewInfo must not be null."));
        }
        LAUNCHED.add(activity.getClass().getName());
        Log.i("Review", "launchReviewFlow in " + activity.getClass().getSimpleName());
        return CompletedTask.success(null);
    }
}
