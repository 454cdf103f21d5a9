package app.download

import app.database.entity.FileEntity
import app.download.model.DownloadStatus

/**
 * Receives a downloaded file entity together with its download status.
 */
interface DownloadListener {
    fun onResult(fileEntity: FileEntity, status: DownloadStatus)
}
