/*
 * Applies download engine events to the matching entity in DownloadQueue.downloadQueue, matched by
 * fileGuild, then writes it through FileDao and tells the optional DownloadCallback. onResult does
 * the main work: a DOWNLOADED result moves the entity to the finished list, a CANCELLED one
 * removes it and deletes its row and its media, and any other status keeps it queued. Below
 * Android Q, each result also starts a media scan that reads the file's MediaStore details again
 * later. Progress changes reach only memory and the listener, and size changes reach the database
 * only when the value differs.
 */
package app.download

import android.content.ContentUris
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.provider.MediaStore
import app.config.App
import app.database.dao.FileDao
import app.database.entity.FileEntity
import app.download.model.DownloadStatus
import app.download.model.FileCategory
import app.download.model.MediaStoreInfo
import app.log.Timber
import app.media.util.FirebaseAnalyticsLogger
import app.media.util.MediaScanListener
import app.media.util.MediaStoreUtils
import java.io.File
import java.util.Locale
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase

/**
 * Bridges download engine events to DB and UI listeners.
 *
 * Responsibilities:
 *  - Updates the queued FileEntity on status, progress and size changes, persisting status and size via Room
 *  - Notifies UI layer via DownloadCallback
 *  - Triggers a MediaScanner refresh after each status result (Android ≤ 9)
 */
internal class DownloadUpdater(
    private val context: Context,
    private val listener: DownloadCallback?,
    private val fileDao: FileDao
) : DownloadListener {

    /**
     * Locks the synchronized list's own monitor, so the lookup, the removals and the listener call
     * run as one step against other list operations.
     */
    override fun onResult(fileEntityFromDownloadHelper: FileEntity, downloadStatusEnum: DownloadStatus) {
        synchronized(DownloadQueue.downloadQueue) {
            // Changes go to the queued instance, not the one passed in; first throws
            // NoSuchElementException if the guild is no longer queued, for example after a cancel
            // has removed it.
            val fileEntity = DownloadQueue.downloadQueue.first {
                it.fileGuild == fileEntityFromDownloadHelper.fileGuild
            }

            fileEntity.downloadStatus = downloadStatusEnum.status

            // Only a cancelled download is removed from the database and storage
            var deleteFile = false

            // On success the helper's downloadedSize is taken as both the downloaded size and the
            // final file size, and progress is forced to 100.
            if (downloadStatusEnum.status == DownloadStatus.DOWNLOADED.status) {
                fileEntity.progress = 100
                fileEntity.downloadedSize = fileEntityFromDownloadHelper.downloadedSize
                fileEntity.fileSize = fileEntityFromDownloadHelper.downloadedSize

                // Fetch MediaStore details
                val mediaStoreInfo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q the row is found by file path and its id is saved; from Q on, the
                    // stored mediaStoreId builds the content URI instead.
                    MediaStoreUtils.queryMediaInfoByPath(
                        context,
                        fileEntity.filePath,
                        fileEntityFromDownloadHelper.fileType
                    )?.also { fileEntity.mediaStoreId = it.id }
                } else {
                    val contentUri = ContentUris.withAppendedId(
                        MediaStoreUtils.getExternalContentUri(fileEntity.fileType),
                        fileEntity.mediaStoreId
                    )
                    MediaStoreUtils.queryMediaInfo(context, contentUri)
                }

                mediaStoreInfo?.let { info ->
                    if (listOf(FileCategory.VIDEO.fileType.id, FileCategory.AUDIO.fileType.id).contains(fileEntity.fileType)) {
                        // Keeps the old value when MediaStore reports a duration of zero or less,
                        // or an empty resolution; images get only a resolution.
                        fileEntity.duration = if (info.duration <= 0) fileEntity.duration else info.duration
                        fileEntity.resolution = info.resolution.ifEmpty { fileEntity.resolution }
                    } else if (listOf(FileCategory.IMAGE.fileType.id).contains(fileEntity.fileType)) {
                        fileEntity.resolution = info.resolution.ifEmpty { fileEntity.resolution }
                    }
                }

                // Moves the entity from the queue to downloadedItems while the lock is held, so
                // other list operations never run between the two steps.
                DownloadQueue.addToDownloaded(fileEntity)
                DownloadQueue.completedCount++
                DownloadQueue.downloadQueue.remove(fileEntity)
                // Both the queue's counter and the app-wide counter go up once per successful
                // result.
                App.downloadSuccessCount++
                FirebaseAnalyticsLogger.logEvent("downloadFinishSuccess")
            } else {
                // Cancellation is the only case that removes the entity without adding it to
                // downloadedItems, and it sets deleteFile.
                if (downloadStatusEnum.status == DownloadStatus.CANCELLED.status) {
                    deleteFile = true
                    DownloadQueue.downloadQueue.remove(fileEntity)
                    FirebaseAnalyticsLogger.logEvent("downloadFinishCancel")
                } else if (downloadStatusEnum.status == DownloadStatus.FAILED.status) {
                    // A failed entity stays queued with status FAILED, so DownloadQueue.resume can
                    // find it and restart it with resume = false, since the status is not PAUSED.
                    FirebaseAnalyticsLogger.logEvent("downloadFinishFail")
                } else {
                    // Other statuses keep the bytes so far; the event name comes from the enum
                    // name, so PAUSED logs "downloadFinish_paused".
                    fileEntity.downloadedSize = fileEntityFromDownloadHelper.downloadedSize
                    FirebaseAnalyticsLogger.logEvent(
                        "downloadFinish_" + downloadStatusEnum.name.lowercase(Locale.ENGLISH)
                    )
                }
            }

            // The database row is removed first; storage errors below are swallowed, so a file
            // that fails to delete still leaves no row.
            if (deleteFile) {
                fileDao.delete(fileEntity)
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        try {
                            File(fileEntity.filePath).delete()
                        } catch (e: Exception) {
                            Timber.error(e)
                        }
                    } else {
                        // GIF and IMAGE share the Images collection, VIDEO uses Video, and every
                        // other type falls back to Audio.
                        val collection = when (fileEntity.fileType) {
                            FileCategory.IMAGE.fileType.id -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            FileCategory.GIF.fileType.id   -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            FileCategory.VIDEO.fileType.id -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            else                           -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        val contentUri = ContentUris.withAppendedId(collection, fileEntity.mediaStoreId)
                        context.contentResolver?.delete(
                            contentUri,
                            "_id = ?",
                            arrayOf(fileEntity.mediaStoreId.toString())
                        )
                    }
                } catch (ignored: Exception) {}
            } else {
                // A single update here saves status, progress, sizes and media details changed
                // above.
                fileDao.update(fileEntity)
            }

            // Rescan the file and refresh its MediaStore details
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The scan also runs after a cancel; its listener runs later, re-reads the
                // MediaStore row by path, and saves the entity a second time.
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(fileEntity.filePath),
                    null,
                    MediaScanListener {
                        try {
                            MediaStoreUtils.queryMediaInfoByPath(
                                context,
                                fileEntity.filePath,
                                fileEntityFromDownloadHelper.fileType
                            )?.let { info ->
                                fileEntity.mediaStoreId = info.id
                                if (listOf(
                                        FileCategory.VIDEO.fileType.id,
                                        FileCategory.AUDIO.fileType.id
                                    ).contains(fileEntity.fileType)
                                ) {
                                    fileEntity.duration = if (info.duration <= 0) fileEntity.duration else info.duration
                                    fileEntity.resolution = info.resolution.ifEmpty { fileEntity.resolution }
                                } else if (listOf(FileCategory.IMAGE.fileType.id)
                                        .contains(fileEntity.fileType)) {
                                    fileEntity.resolution = info.resolution.ifEmpty { fileEntity.resolution }
                                }
                            }
                            fileDao.update(fileEntity)
                        } catch (e: Exception) {
                            Timber.error(e)
                        }
                    }
                )
            }

            // The UI hears the status only after the database write, and still inside the lock.
            listener?.onStatusChanged(fileEntity, downloadStatusEnum)
        }
    }

    /**
     * Only the MediaStore id is saved, through a DAO taken from AppDatabase and not the fileDao
     * field, and without locking the queue.
     */
    fun updateMediaStoreInfo(fileEntityFromDownloadHelper: FileEntity, mediaStoreInfos: MediaStoreInfo) {
        val fileEntity = DownloadQueue.downloadQueue.first {
            it.fileGuild == fileEntityFromDownloadHelper.fileGuild
        }
        fileEntity.mediaStoreId = mediaStoreInfos.id
        AppDatabase.getInstance(context).fileDao().update(fileEntity)
    }

    /**
     * Writes only on change: repeated reports of the same total cause one database update.
     */
    fun updateTotalBytes(fileEntityFromDownloadHelper: FileEntity, totalBytes: Long) {
        synchronized(DownloadQueue.downloadQueue) {
            val fileEntity = DownloadQueue.downloadQueue.first {
                it.fileGuild == fileEntityFromDownloadHelper.fileGuild
            }
            if (fileEntity.fileSize != totalBytes) {
                fileEntity.fileSize = totalBytes
                AppDatabase.getInstance(context).fileDao().update(fileEntity)
            }
        }
    }

    /**
     * Progress is never written to the database here; it is saved only when onResult calls update.
     */
    fun updateProgress(fileEntityFromDownloadHelper: FileEntity, progress: Int) {
        synchronized(DownloadQueue.downloadQueue) {
            val fileEntity = DownloadQueue.downloadQueue.first {
                it.fileGuild == fileEntityFromDownloadHelper.fileGuild
            }
            fileEntity.progress = progress
            listener?.onProgressChanged(fileEntity, progress)
        }
    }
}
