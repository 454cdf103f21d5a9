/*
 * Opens a popup of actions for a saved file when the row's menu icon is tapped. The popup shows
 * either the move-to-private entry or the unlock entry, chosen by the file's isPrivate flag, and
 * it hides copy-link. Whatever the user picks goes to an ItemMenuClickListener built with the same
 * adapter, file and position.
 */
package app.downloads.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import app.database.entity.FileEntity;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class DownloadItemPopupMenuListener implements View.OnClickListener {
    public final DownloadListAdapter.ItemHolder owner;
    public final FileEntity item;
    public final int position;

    public DownloadItemPopupMenuListener(DownloadListAdapter.ItemHolder itemHolder, FileEntity fileEntity, int i) {
        this.owner = itemHolder;
        this.item = fileEntity;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DownloadListAdapter.ItemHolder itemHolder = this.owner;
        FileEntity fileEntity = this.item;
        int i = this.position;
        Intrinsics.checkNotNullParameter(itemHolder, "this$0");
        Intrinsics.checkNotNullParameter(fileEntity, "$item");
        Intrinsics.checkNotNullParameter(fileEntity, "item");
        AppCompatActivity activity = itemHolder.adapter.activity;
        // The popup is anchored to the row's popup-menu image view and takes the adapter's
        // activity as context, so it opens beside the tapped icon.
        PopupMenu popupMenu = new PopupMenu(activity, itemHolder.getBinding().imageViewPopupMenu);
        popupMenu.inflate(R.menu.downloaded_item_popup_menu);
        // An isPrivate of 0 shows only move-to-private and an isPrivate of 1 shows only unlock.
        // Any other value hides both entries.
        popupMenu.getMenu().findItem(R.id.navigation_move_to_private).setVisible(fileEntity.isPrivate == 0);
        popupMenu.getMenu().findItem(R.id.navigation_unlock_file).setVisible(fileEntity.isPrivate == 1);
        popupMenu.getMenu().findItem(R.id.navigation_copy_link).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new ItemMenuClickListener(itemHolder.adapter, fileEntity, i));
        // Shows the popup; it fails when the anchor view is missing
        popupMenu.show();
    }
}
