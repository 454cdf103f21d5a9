/*
 * Passes clicks on a download option row to the owning adapter's listener, but only after a check
 * of the option's file type.
 */
package app.downloads.listeners;

import android.view.View;

import app.download.model.DownloadOption;
import app.download.model.FileCategory;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for a download option. Only options whose file type id matches VIDEO reach
 * onOptionSelected. Clicks on any other type do nothing.
 */
public final class VideoItemOpenListener implements View.OnClickListener {
    /**
     * The option, adapter and position are fixed when the listener is built. The position is not
     * looked up again when the click arrives, so after rows move it can be stale.
     */
    public final DownloadOption item;
    public final DownloadOptionsAdapter owner;
    public final int position;

    public VideoItemOpenListener(DownloadOption downloadOption, DownloadOptionsAdapter downloadOptionsAdapter, int i) {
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
        // Types are matched by numeric id, not by object identity, so any file type whose id
        // equals the VIDEO type's id passes the check.
        if (downloadOption.fileType.id == FileCategory.VIDEO.getFileType().id) {
            downloadOptionsAdapter.getListener().onOptionSelected(downloadOption, i);
        }
    }
}
