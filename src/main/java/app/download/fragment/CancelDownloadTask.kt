/*
 * Cancels one download item and then refreshes the list on the main thread. If the item is
 * downloading, its fileGuild is only recorded in DownloadHelper.cancelledIds and nothing is
 * deleted here. Otherwise the matching queued entry is found and its id is cleared from
 * cancelledIds. Its database row is deleted, and its file is removed by path below API 29 or
 * through MediaStore from API 29, before it is dropped from the queue. CancelUiUpdateTask copies
 * the queue into the fragment's items only in that second case.
 */
package app.download.fragment

import android.content.ContentUris
import android.os.Build
import android.provider.MediaStore
import app.database.entity.FileEntity
import app.download.DownloadHelper
import app.download.DownloadQueue
import app.download.model.DownloadStatus
import app.download.model.FileCategory
import app.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase

class CancelDownloadTask(
    private val fragment: DownloadFragment,
    private val fileEntity: FileEntity
) {

    suspend fun execute() {
        var cancelledImmediately = false
        val context = fragment.requireActivity().applicationContext

        // First check if the item is currently downloading
        if (fileEntity.downloadStatus == DownloadStatus.DOWNLOADING.status) {
            // Mark as cancelled
            val set = DownloadHelper.cancelledIds
            // The id is added under the set's lock and is skipped if it is already present. The
            // flag stays false, so the list is not rebuilt from the queue in this case.
            if (!set.contains(fileEntity.fileGuild)) {
                synchronized(set) { set.add(fileEntity.fileGuild) }
            }

            cancelledImmediately = false
        } else {
            // This shadows the constructor property with the queue's own instance, so the delete
            // and remove calls below use that stored object. first throws NoSuchElementException
            // when no queued entry has this fileGuild, and because that happens before the try,
            // the finally does not run.
            val fileEntity = DownloadQueue.downloadQueue.first { it.fileGuild == this.fileEntity.fileGuild }
            try {
                // Remove from download queue
                // Remove file from disk
                // Remove cancelled id from the cancelledIds set
                // Remove file from media store and local database
                val fileDao = AppDatabase.getInstance(context).fileDao()
                val set = DownloadHelper.cancelledIds
                synchronized(set) {
                    set.remove(fileEntity.fileGuild)
                }

                // Remove from database and file system
                try {
                    fileDao.delete(fileEntity)

                    // Remove file from disk and media store
                    if (Build.VERSION.SDK_INT < 29) {
                        val filePath = fileEntity.filePath
                        try {
                            val file = File(filePath)
                            file.delete()
                        } catch (e: Exception) {
                            Timber.error(e)
                        }

                    } else {
                        // GIF shares the image collection, and any type other than image, GIF or
                        // video falls to audio. Example: a video with mediaStoreId 42 gives the
                        // video collection URI ending in /42, with _id = ? bound to "42".
                        val uri = when (fileEntity.fileType) {
                            FileCategory.IMAGE.fileType.id -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            FileCategory.GIF.fileType.id -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            FileCategory.VIDEO.fileType.id -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        val resultUri = ContentUris.withAppendedId(uri, fileEntity.mediaStoreId)
                        context.contentResolver?.delete(
                            resultUri,
                            "_id = ?",
                            arrayOf(fileEntity.mediaStoreId.toString())
                        )
                    }
                } catch (e: Exception) {
                    Timber.error(e)
                }
            } catch (e: Exception) {
                Timber.error(e)
            } finally {
                // This runs even if getting the DAO or any deletion failed, so once the entry is
                // found it always leaves the queue.
                DownloadQueue.downloadQueue.remove(fileEntity)
            }

            cancelledImmediately = true
        }
        // execute is launched from the fragment's ioScope, so the adapter work is switched to the
        // main dispatcher.
        withContext(Dispatchers.Main) {
            CancelUiUpdateTask(cancelledImmediately, fragment).execute()
        }
    }

    private class CancelUiUpdateTask(
        private val cancelledImmediately: Boolean,
        private val fragment: DownloadFragment
    ) {

        /**
         * Only the immediate case rebuilds items from the current queue. A cancel of a running
         * download leaves the list as it is.
         */
        fun execute() {
            if (cancelledImmediately) {
                // For files that weren't downloading, immediately update UI by refreshing the queue
                fragment.items.clear()
                fragment.items.addAll(DownloadQueue.downloadQueue)
                fragment.adapter?.notifyDataSetChanged()
            }
        }
    }
}
