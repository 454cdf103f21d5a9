package app.downloads.listeners;

import android.view.View;

import app.database.entity.FileEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a click on a saved file as onShowMenu, the callback that opens or plays it. The
 * position is the one captured when the listener was built.
 */
public final class SavedItemOpenListener implements View.OnClickListener {
    public final DownloadAdapter owner;
    public final FileEntity item;
    public final int position;

    public SavedItemOpenListener(DownloadAdapter downloadAdapter, FileEntity fileEntity, int i) {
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
        downloadAdapter.getListener().onShowMenu(fileEntity, i);
    }
}
