package app.download.model

import app.database.entity.FileEntity

/**
 * 下载进度
 */
data class EventDownloadProgress(val fileEntity: FileEntity, val progress: Int)
