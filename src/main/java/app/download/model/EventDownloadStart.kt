/*
 * Event object that only wraps a single FileEntity.
 */
package app.download.model

import app.database.entity.FileEntity

data class EventDownloadStart(val fileEntity: FileEntity)
