package app.downloads.listeners;

import android.view.View;

import app.database.entity.FileEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a click on a saved file as onItemClick. The file and position are the ones captured when
 * the listener was built.
 */
public final class DownloadItemRenameListener implements View.OnClickListener {
    public final DownloadListAdapter owner;
    public final FileEntity item;
    public final int position;

    public DownloadItemRenameListener(DownloadListAdapter downloadListAdapter, FileEntity fileEntity, int i) {
        this.owner = downloadListAdapter;
        this.item = fileEntity;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DownloadListAdapter downloadListAdapter = this.owner;
        FileEntity fileEntity = this.item;
        int i = this.position;
        Intrinsics.e(downloadListAdapter, "this$0");
        Intrinsics.e(fileEntity, "$item");
        downloadListAdapter.listener.onItemClick(fileEntity, i);
    }
}
