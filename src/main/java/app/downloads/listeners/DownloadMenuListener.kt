/*
 * Turns a popup menu choice on a download row into the matching DownloadListener call. It reaches
 * the listener through the adapter and passes the entity and position captured when this listener
 * was built.
 */
package app.downloads.listeners

import android.view.MenuItem

import androidx.appcompat.widget.PopupMenu

import app.database.entity.FileEntity

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

class DownloadMenuListener(
    private val adapter: DownloadAdapter,
    private val item: FileEntity,
    private val position: Int
) : PopupMenu.OnMenuItemClickListener {

    /**
     * The parameter item is the MenuItem and shadows the entity field, so the entity is read as
     * this.item. Each handled id calls its callback, and run turns the Unit result into true. A
     * null item or any other id returns false.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.navigation_copy_text -> adapter.listener.onCopyText(this.item, position).run {
                true
            }

            R.id.navigation_copy_link -> adapter.listener.onCopyLink(this.item, position).run {
                true
            }

            R.id.navigation_open_in_twitter -> adapter.listener.onOpenInTwitter(this.item, position)
                .run {
                    true
                }

            R.id.navigation_download_again -> adapter.listener.onRedownload(this.item, position).run {
                true
            }

            R.id.navigation_copy_text -> adapter.listener.onCopyText(this.item, position).run {
                true
            }

            else -> false
        }
    }
}
