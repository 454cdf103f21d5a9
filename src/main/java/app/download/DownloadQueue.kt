package app.download

import android.content.Context
import app.database.entity.FileEntity
import app.download.model.DownloadStatus
import java.util.ArrayList
import java.util.Collections
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase

/**
 * In-memory download registry.
 *
 * Holds the queued downloads ([downloadQueue]) and the finished ones ([downloadedItems]).
 */
object DownloadQueue {

    /** Items in the download queue. */
    @JvmStatic
    val downloadQueue: MutableList<FileEntity> =
        Collections.synchronizedList(ArrayList<FileEntity>())

    /** Completed downloads. */
    val downloadedItems: MutableList<FileEntity> =
        Collections.synchronizedList(ArrayList<FileEntity>())

    /** Running count of finished downloads. */
    var completedCount: Int = 0
        /**
         * Only code in this module can change the count. DownloadUpdater increments it once per
         * successful download.
         */
        internal set

    // ── Queue mutations ────────────────────────────────────────────────────────

    /**
     * Add a file entity to the download queue.
     * Returns false for duplicates (same [FileEntity.fileGuild]).
     *
     * @param addFirst When true, prepends to the front (high-priority insertion).
     */
    fun enqueue(fileEntity: FileEntity, addFirst: Boolean): Boolean {
        // Guids are kept unique here, which lets the other lookups use the first match.
        if (downloadQueue.none { it.fileGuild == fileEntity.fileGuild }) {
            // Prepending puts the entry at index 0, ahead of everything already queued.
            if (addFirst) downloadQueue.add(0, fileEntity)
            else downloadQueue.add(fileEntity)
            return true
        }
        return false
    }

    /**
     * Adds a completed entity to [downloadedItems] unless it is already there.
     * Called by [DownloadUpdater] when the engine signals success.
     */
    fun addToDownloaded(fileEntity: FileEntity) {
        if (downloadedItems.none { it.fileGuild == fileEntity.fileGuild }) {
            downloadedItems.add(fileEntity)
        }
    }

    // ── Convenience lookups ────────────────────────────────────────────────────

    /** Returns the number of downloading or paused items. */
    @JvmStatic
    fun countActive(): Int =
        downloadQueue.count {
            // Paused items count as active alongside downloading ones.
            it.downloadStatus == DownloadStatus.DOWNLOADING.status ||
                    it.downloadStatus == DownloadStatus.PAUSED.status
        }

    /** Find a [FileEntity] by its local file path. */
    fun findByPath(filePath: String): FileEntity? =
        downloadQueue.firstOrNull { it.filePath == filePath }

    // ── Resume logic ───────────────────────────────────────────────────────────

    /**
     * Resume a download.
     *
     * @throws Exception if [fileEntity] is not found in [downloadQueue].
     */
    suspend fun resume(
        context: Context,
        fileEntity: FileEntity,
        downloadCallback: DownloadCallback?
    ) {
        // Matched by guid, since the caller's instance may not be the queued one.
        val fe = downloadQueue.firstOrNull { it.fileGuild == fileEntity.fileGuild }
            ?: throw Exception("resume >> fileEntity could not found")

        // An entry that is already downloading is left alone, and the callback is not invoked.
        if (fe.downloadStatus == DownloadStatus.DOWNLOADING.status) return // already resumed

        downloadCallback?.onDownloadResumed(fileEntity)

        // This is read before the status is overwritten. Only a PAUSED entity is passed with
        // resume = true.
        val resume = fe.downloadStatus == DownloadStatus.PAUSED.status
        fe.downloadStatus = DownloadStatus.DOWNLOADING.status

        val fileDao = AppDatabase.getInstance(context).fileDao()
        fileDao.update(fe)

        // Each resume creates a new DownloadUpdater that carries this call's callback.
        DownloadHelper.download(context, fe, resume, DownloadUpdater(context, downloadCallback, fileDao))
    }
}
