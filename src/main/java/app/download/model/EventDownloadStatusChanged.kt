package app.download.model

import app.database.entity.FileEntity

/**
 * 下载状态改变
 */
data class EventDownloadStatusChanged(
    @JvmField
    val fileEntity: FileEntity,
    @JvmField
    val downloadStatusEnum: DownloadStatus
)
