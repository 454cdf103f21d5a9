/*
 * Applies a download status change to the main activity. A finished download triggers its
 * completion handling, and the download badge is refreshed with the current count of active queue
 * entries.
 */
package app.splash;

import app.download.DownloadQueue;
import app.download.model.DownloadStatus;
import app.download.model.EventDownloadStatusChanged;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;
import app.log.Timber;

public final class DownloadEventTask implements Runnable {
    public final EventDownloadStatusChanged event;
    public final MainActivity activity;

    public DownloadEventTask(EventDownloadStatusChanged event, MainActivity activity) {this.event = event;this.activity = activity;}

    @Override
    public final void run() {
        EventDownloadStatusChanged event2 = event;
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(event2, "$event");
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // An exception from either step is logged and dropped, so this task never propagates a
        // failure to the thread that runs it. If onDownloadCompleted throws, the badge update is
        // skipped.
        try {
            // The check compares numeric status codes, not enum identity.
            if (event2.downloadStatusEnum.getStatus() == DownloadStatus.DOWNLOADED.getStatus()) {
                mainActivity.onDownloadCompleted();
            }
            mainActivity.updateDownloadBadge(DownloadQueue.countActive());
        } catch (Exception e) {
            Timber.error(e);
        }
    }
}
