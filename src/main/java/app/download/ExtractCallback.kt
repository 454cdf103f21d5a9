package app.download

import app.database.entity.FileEntity
import app.download.model.DownloadStatus

/**
 * Receives an extracted file entity together with its download status.
 */
interface ExtractCallback {
    fun onResult(fileEntity: FileEntity, status: DownloadStatus)
}
