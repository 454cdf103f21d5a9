package app.downloads.listeners;

import android.view.View;

import app.database.entity.FileEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a pause tap as onPause, the callback that pauses the download. The position is the
 * one captured when the listener was built.
 */
public final class SavedItemShareListener implements View.OnClickListener {
    public final DownloadAdapter owner;
    public final FileEntity item;
    public final int position;

    public SavedItemShareListener(DownloadAdapter downloadAdapter, FileEntity fileEntity, int i) {
        this.owner = downloadAdapter;
        this.item = fileEntity;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DownloadAdapter downloadAdapter = this.owner;
        FileEntity fileEntity = this.item;
        int i = this.position;
        Intrinsics.checkNotNullParameter(downloadAdapter, "this$0");
        Intrinsics.checkNotNullParameter(fileEntity, "$item");
        downloadAdapter.getListener().onPause(fileEntity, i);
    }
}
