/*
 * Refreshes the main activity's download badge with the number of active entries in the download
 * queue. Unlike the status-event task, it has no status check and no exception handling.
 */
package app.splash;

import app.download.DownloadQueue;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

public final class MainRefreshRunnable implements Runnable {
    public final MainActivity activity;

    public MainRefreshRunnable(MainActivity activity) {this.activity = activity;}

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // The count is taken at run time, so the badge reflects the queue when the task runs, not
        // when it was posted.
        mainActivity.updateDownloadBadge(DownloadQueue.countActive());
    }
}
