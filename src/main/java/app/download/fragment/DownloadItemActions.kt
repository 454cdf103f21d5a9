/*
 * Handles the per-item callbacks of DownloadAdapter for DownloadFragment, and each callback ends
 * with an analytics event. Cancel and resume launch CancelDownloadTask or ResumeDownloadTask on
 * the fragment's ioScope and update the main activity's download badge right away, before that
 * task finishes. Pause only records the fileGuild in DownloadHelper.pausedIds. Redownload reuses
 * the fragment's own submit flow, and the copy and open actions work on the entity's title, page
 * URL or download URL.
 */
package app.download.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.database.entity.FileEntity
import app.download.DownloadHelper
import app.download.model.DownloadStatus
import app.downloads.listeners.DownloadAdapter
import app.media.util.FirebaseAnalyticsLogger
import app.media.util.MediaHelper
import app.log.Timber
import kotlinx.coroutines.launch
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PlayVideoActivity

class DownloadItemActions(val fragment: DownloadFragment) : DownloadAdapter.DownloadListener {

    /**
     * Refills the URL box with the item's pageUrl and clicks submit, so the download starts
     * through the same path as a typed URL. Any exception is logged and swallowed.
     */
    override fun onRedownload(fileEntity: FileEntity, position: Int) {
        try {
            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickDownloadingItemDownloadAgain", null)
            val url = fileEntity.pageUrl
            fragment.url = url
            fragment.binding.editText.setText(url)
            fragment.binding.buttonSubmit.performClick()
        } catch (e: Exception) {
            Timber.error(e)
        }
    }

    /**
     * A finished download opens the saved file, and an unfinished video streams downloadUrl in
     * PlayVideoActivity. An unfinished non-video opens nothing. The clickPlayFromDownloading event
     * is logged in all three cases.
     */
    override fun onShowMenu(fileEntity: FileEntity, position: Int) {
        if (fileEntity.downloadStatus == DownloadStatus.DOWNLOADED.status) {
            MediaHelper.openFileEntity(fileEntity, fragment.activity, "DownloadQueue")
        } else if (fileEntity.isVideo) {
            val intent = Intent(fragment.activity, PlayVideoActivity::class.java).apply {
                putExtra("title", fileEntity.fileName)
                putExtra("type", "url")
                putExtra("image_url", fileEntity.imageUrl)
                putExtra("url", fileEntity.downloadUrl)
            }
            fragment.startActivity(intent)
            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("playVideoByUrlFromDownloading", null)
        }
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickPlayFromDownloading", null)
    }


    /**
     * Copies fileTitle, not the link, to the clipboard under the label simpletext, then shows the
     * copied toast.
     */
    override fun onCopyText(fileEntity: FileEntity, position: Int) {
        val context = fragment.requireActivity()
        val contentEditText = fileEntity.fileTitle
        // Set contentEditText to clipboard
        with(context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager) {
            setPrimaryClip(ClipData.newPlainText("simpletext", contentEditText))
        }
        Toast.makeText(
            fragment.activity?.applicationContext,
            fragment.getString(R.string.copied),
            Toast.LENGTH_SHORT
        ).show()
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadingItemCopyText", null)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity.
     */
    override fun onOpenInTwitter(fileEntity: FileEntity, position: Int) {
        val context = fragment.requireActivity().applicationContext
        val url = fileEntity.pageUrl
        val i = Intent(android.content.Intent.ACTION_VIEW)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.data = Uri.parse(url)
        context.startActivity(i)
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("openPageUrlInBrowser", null)
    }

    /**
     * The coroutine is only launched here, so the badge update below can run before the
     * cancellation has changed the queue.
     */
    override fun onCancel(fileEntity: FileEntity, position: Int) {
        fragment.ioScope.launch {
            CancelDownloadTask(fragment, fileEntity).execute()
        }
        (fragment.activity as MainActivity).updateDownloadBadge()
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickCancelDownload", null)
    }

    /**
     * As with cancel, the badge is updated without waiting for the resume coroutine.
     */
    override fun onResume(fileEntity: FileEntity, position: Int) {
        fragment.ioScope.launch {
            ResumeDownloadTask(fragment, fileEntity).execute()
        }
        (fragment.activity as MainActivity).updateDownloadBadge()
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickResumeDownload", null)
    }

    /**
     * Works like onCopyText, but copies pageUrl instead of the title.
     */
    override fun onCopyLink(fileEntity: FileEntity, position: Int) {
        val context = fragment.requireActivity()
        val url = fileEntity.pageUrl
        // Set contentEditText to clipboard
        with(context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager) {
            setPrimaryClip(ClipData.newPlainText("simpletext", url))
        }
        Toast.makeText(
            fragment.activity?.applicationContext,
            fragment.getString(R.string.copied),
            Toast.LENGTH_SHORT
        ).show()
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadingItemCopyLink", null)
    }

    /**
     * Pausing only records the id in pausedIds. The queue, the database and the list are left
     * unchanged here.
     */
    override fun onPause(fileEntity: FileEntity, position: Int) {
        val context = fragment.requireActivity().applicationContext
        val set = DownloadHelper.pausedIds
        // The id is added under the set's lock and is skipped if it is already present.
        if (!set.contains(fileEntity.fileGuild)) {
            synchronized(set) { set.add(fileEntity.fileGuild) }
        }

        (fragment.activity as MainActivity).updateDownloadBadge()
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickPauseDownload", null)
    }
}
