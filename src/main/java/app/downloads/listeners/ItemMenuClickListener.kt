/*
 * Turns a popup menu selection on a download row into the matching ItemActionListener callback on
 * the adapter, passing the file item and the position captured when the listener was built. Each
 * recognised menu id returns true to mark the click as handled. Any other id, or a null MenuItem,
 * returns false and leaves the click unhandled.
 */
package app.downloads.listeners

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.database.entity.FileEntity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

//Handle menu item click
class ItemMenuClickListener(
    private val adapter: DownloadListAdapter,
    private val item: FileEntity,
    private val position: Int
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(
        it: MenuItem?
    ): Boolean {
        // A null MenuItem gives a null id, which matches no branch and falls to else.
        return when (it?.itemId) {
            R.id.navigation_show_info -> {
                adapter.listener.onShowInfo(
                    item = item,
                    pos = position
                )
                true
            }

            // Every branch passes the same item and position unchanged; what the action does is up
            // to the listener.
            R.id.navigation_open_in_twitter -> {
                adapter.listener.onOpenInTwitter(
                    item = item,
                    pos = position
                )
                true
            }

            R.id.navigation_rename -> {
                adapter.listener.onRename(
                    item = item,
                    pos = position
                )
                true
            }

            R.id.navigation_share -> {
                adapter.listener.onShare(
                    item = item,
                    pos = position
                )
                true
            }

            R.id.navigation_delete -> {
                adapter.listener.onDelete(
                    item = item,
                    pos = position
                )
                true
            }

            R.id.navigation_move_to_private -> {
                adapter.listener.onMoveToPrivate(
                    item = item,
                    pos = position
                )
                true
            }

            R.id.navigation_unlock_file -> {
                adapter.listener.onUnlockFile(
                    item = item,
                    pos = position
                )
                true
            }

            R.id.navigation_download_again -> {
                adapter.listener.onDownloadAgain(
                    item = item,
                    pos = position
                )
                true
            }

            R.id.navigation_copy_text -> {
                adapter.listener.onCopyText(
                    item = item,
                    pos = position
                )
                true
            }

            else -> false
        }
    }
}
