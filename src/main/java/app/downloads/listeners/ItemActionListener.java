package app.downloads.listeners;

import android.view.View;

import app.download.model.DownloadOption;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a click on a download option as onClickDownload for every file type. The position is the one
 * captured when the listener was built, not looked up at click time.
 */
public final class ItemActionListener implements View.OnClickListener {
    public final DownloadOptionsAdapter owner;
    public final DownloadOption item;
    public final int position;

    public ItemActionListener(DownloadOptionsAdapter downloadOptionsAdapter, DownloadOption downloadOption, int i) {
        this.owner = downloadOptionsAdapter;
        this.item = downloadOption;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DownloadOptionsAdapter downloadOptionsAdapter = this.owner;
        DownloadOption downloadOption = this.item;
        int i = this.position;
        Intrinsics.checkNotNullParameter(downloadOptionsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(downloadOption, "$item");
        downloadOptionsAdapter.getListener().onClickDownload(downloadOption, i);
    }
}
