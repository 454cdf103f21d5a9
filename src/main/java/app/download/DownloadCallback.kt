package app.download

import app.database.entity.FileEntity
import app.download.model.DownloadStatus

/**
 * Callback interface consumed by the UI layer to observe download lifecycle events.
 *
 * [onProgressChanged] is called when progress is updated,
 * [onStatusChanged] when the download engine reports a status,
 * [onDownloadResumed] when a download is resumed.
 */
abstract class DownloadCallback {
    /**
     * Called while the download queue lock is held.
     */
    abstract fun onProgressChanged(fileEntity: FileEntity, progress: Int)
    /**
     * Called after the queue and database reflect the new status.
     */
    abstract fun onStatusChanged(fileEntity: FileEntity, downloadStatusEnum: DownloadStatus)
    abstract fun onDownloadResumed(fileEntity: FileEntity)
}
