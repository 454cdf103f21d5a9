/*
 * Handles a swipe refresh on the downloaded list. It starts a reload and clears the spinner at
 * once, without waiting for the load. In normal mode it also zeroes the completed-download count
 * and updates the activity's badge.
 */
package app.download.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.download.DownloadQueue
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

class RefreshListener(private val fragment: DownloadedItemsFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh(): Unit {
        fragment.loadFiles(true)
        fragment.binding.swipeRefresh.isRefreshing = false
        if (!fragment.privateMode) {
            DownloadQueue.completedCount = 0
            (fragment.activity as MainActivity).updateDownloadBadge()
        }
    }
}
