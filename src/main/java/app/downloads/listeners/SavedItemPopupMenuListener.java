/*
 * Opens a reduced popup for a row in the download list when that row's fourth image is tapped. It
 * inflates the downloaded-item menu and then hides six of its entries, including rename, share,
 * delete and info. Download-again is left visible only when the file is not downloading. Whatever
 * the user picks goes to a DownloadMenuListener built with the same adapter, file and position.
 */
package app.downloads.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import app.database.entity.FileEntity;
import app.download.model.DownloadStatus;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class SavedItemPopupMenuListener implements View.OnClickListener {
    public final DownloadAdapter.DownloadViewHolder owner;
    public final FileEntity item;
    public final int position;

    public SavedItemPopupMenuListener(DownloadAdapter.DownloadViewHolder downloadViewHolder, FileEntity fileEntity, int i) {
        this.owner = downloadViewHolder;
        this.item = fileEntity;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DownloadAdapter.DownloadViewHolder downloadViewHolder = this.owner;
        FileEntity fileEntity = this.item;
        int i = this.position;
        Intrinsics.checkNotNullParameter(downloadViewHolder, "this$0");
        Intrinsics.checkNotNullParameter(fileEntity, "$item");
        Intrinsics.checkNotNullParameter(fileEntity, "item");
        AppCompatActivity activity = downloadViewHolder.adapter.activity;
        // The popup is anchored to the holder's imageFourth view and takes the adapter's activity
        // as context.
        PopupMenu popupMenu = new PopupMenu(activity, downloadViewHolder.getBinding().imageFourth);
        popupMenu.inflate(R.menu.downloaded_item_popup_menu);
        popupMenu.getMenu().findItem(R.id.navigation_move_to_private).setVisible(false);
        popupMenu.getMenu().findItem(R.id.navigation_unlock_file).setVisible(false);
        popupMenu.getMenu().findItem(R.id.navigation_rename).setVisible(false);
        popupMenu.getMenu().findItem(R.id.navigation_share).setVisible(false);
        popupMenu.getMenu().findItem(R.id.navigation_delete).setVisible(false);
        popupMenu.getMenu().findItem(R.id.navigation_show_info).setVisible(false);
        // The stored status is compared with the numeric code of DOWNLOADING. On a match,
        // download-again is hidden; for any other status value it is shown, so the entry never
        // appears while the file is still downloading.
        if (fileEntity.downloadStatus == DownloadStatus.DOWNLOADING.getStatus()) {
            popupMenu.getMenu().findItem(R.id.navigation_download_again).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.navigation_download_again).setVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(new DownloadMenuListener(downloadViewHolder.adapter, fileEntity, i));
        // Shows the popup; it fails when the anchor view is missing
        popupMenu.show();
    }
}
