// Stand-in for Play Core (com.google.android.play:core 1.x, not served):
// com.google.android.play.core.tasks.OnCompleteListener.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
