package app.downloads.listeners;

import android.view.View;

import app.database.entity.FileEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a click on a saved file as onItemPreview. The file and position are the ones captured when
 * the listener was built.
 */
public final class DownloadItemMoveListener implements View.OnClickListener {
    public final DownloadListAdapter owner;
    public final FileEntity item;
    public final int position;

    public DownloadItemMoveListener(DownloadListAdapter downloadListAdapter, FileEntity fileEntity, int i) {
        this.owner = downloadListAdapter;
        this.item = fileEntity;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DownloadListAdapter downloadListAdapter = this.owner;
        FileEntity fileEntity = this.item;
        int i = this.position;
        Intrinsics.checkNotNullParameter(downloadListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(fileEntity, "$item");
        downloadListAdapter.getListener().onItemPreview(fileEntity, i);
    }
}
