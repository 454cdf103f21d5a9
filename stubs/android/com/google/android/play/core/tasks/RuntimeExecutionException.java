// Stand-in for Play Core (com.google.android.play:core 1.x, not served):
// com.google.android.play.core.tasks.RuntimeExecutionException, thrown by getResult() of a
// failed task.
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
