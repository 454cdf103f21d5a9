/*
 * Sends a tap on a download option row to one of two callbacks on the owning adapter's listener.
 * The file type of the option decides which one, and it is checked at click time.
 */
package app.downloads.listeners;

import android.view.View;

import app.download.model.DownloadOption;
import app.download.model.FileCategory;

import kotlin.jvm.internal.Intrinsics;

/**
 * Splits clicks by file type, so exactly one callback fires per click: VIDEO options go to
 * onOptionSelected and every other type goes to onClickDownload.
 */
public final class VideoItemPlayOrActionListener implements View.OnClickListener {
    /**
     * These values are captured at bind time. The callback therefore gets the index the row had
     * when it was bound, even if the list has since changed.
     */
    public final DownloadOption item;
    public final DownloadOptionsAdapter owner;
    public final int position;

    public VideoItemPlayOrActionListener(DownloadOption downloadOption, DownloadOptionsAdapter downloadOptionsAdapter, int i) {
        this.item = downloadOption;
        this.owner = downloadOptionsAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DownloadOption downloadOption = this.item;
        DownloadOptionsAdapter downloadOptionsAdapter = this.owner;
        int i = this.position;
        Intrinsics.checkNotNullParameter(downloadOption, "$item");
        Intrinsics.checkNotNullParameter(downloadOptionsAdapter, "this$0");
        // The check compares ids only. An option whose fileType.id equals the id of
        // FileCategory.VIDEO's file type goes to onOptionSelected, and an option with any other id
        // falls through to onClickDownload.
        if (downloadOption.fileType.id == FileCategory.VIDEO.getFileType().id) {
            downloadOptionsAdapter.getListener().onOptionSelected(downloadOption, i);
        } else {
            downloadOptionsAdapter.getListener().onClickDownload(downloadOption, i);
        }
    }
}
