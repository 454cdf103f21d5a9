// Stand-in for Play Core (com.google.android.play:core 1.x, not served):
// com.google.android.play.core.tasks.TaskExecutors, MAIN_THREAD runs on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    public static final Executor MAIN_THREAD = runnable -> new Handler(Looper.getMainLooper()).post(runnable);

    private TaskExecutors() {
    }
}
