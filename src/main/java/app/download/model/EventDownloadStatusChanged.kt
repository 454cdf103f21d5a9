package app.download.model

import app.database.entity.FileEntity

/**
 * 下载状态改变
 */
data class EventDownloadStatusChanged(
    val fileEntity: FileEntity,
    val downloadStatusEnum: DownloadStatus
)
