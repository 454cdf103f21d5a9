package app.download.model

import app.database.entity.FileEntity

/**
 * 下载进度
 */
data class EventDownloadProgress(@JvmField val fileEntity: FileEntity, val progress: Int)
