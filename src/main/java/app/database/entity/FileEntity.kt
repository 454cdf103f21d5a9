/*
 * Room entity for one app_file row, describing a download with its path, sizes, type, status,
 * source page and media details. The no-argument constructor fills in defaults. Progress, file
 * name, directory and the type checks are derived from stored fields and are not columns.
 */
package app.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import app.download.model.DownloadStatus
import app.download.model.FileCategory

import java.io.File
import java.util.Date

@Entity(
  tableName = "app_file"
)
/**
 * Data-class equality and copy use only the constructor columns, so progress, declared in the
 * body, plays no part in them.
 */
data class FileEntity(
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo("file_id")
  @JvmField
  var fileId: Long,
  @ColumnInfo("file_uuid")
  @JvmField
  val fileGuild: String,
  @ColumnInfo("file_title")
  @JvmField
  var fileTitle: String,
  @ColumnInfo("file_description")
  @JvmField
  val fileDescription: String,
  @ColumnInfo("file_save_path")
  @JvmField
  var filePath: String,
  @ColumnInfo("file_size")
  @JvmField
  var fileSize: Long,
  @ColumnInfo("file_downloaded_size")
  @JvmField
  var downloadedSize: Long,
  @ColumnInfo("file_tables")
  @JvmField
  val fileType: Int,
  @ColumnInfo("file_mime_type")
  @JvmField
  var mimeType: String,
  @ColumnInfo("file_status")
  @JvmField
  var downloadStatus: Int,
  @ColumnInfo("start_date")
  @JvmField
  var insertDate: Date,
  @ColumnInfo("is_private")
  @JvmField
  var isPrivate: Int,
  @ColumnInfo("website_url")
  @JvmField
  var pageUrl: String,
  @ColumnInfo("page_source_code")
  @JvmField
  var pageSourceCode: String? = null,
  @ColumnInfo("file_download_url")
  @JvmField
  var downloadUrl: String,
  @ColumnInfo("image_thumbnail_url")
  @JvmField
  var imageUrl: String,
  @ColumnInfo("video_duration")
  @JvmField
  var duration: Int = 0,
  @ColumnInfo("video_resolution")
  @JvmField
  var resolution: String = "",
  @ColumnInfo("media_store_id")
  @JvmField
  var mediaStoreId: Long = -1L,
  @ColumnInfo("request_headers")
  @JvmField
  var requestHeaders: String? = null
) {
    /**
     * Sets id -1, empty strings, zero sizes, video type, downloading status, the current date and
     * not private. Duration, resolution, mediaStoreId and requestHeaders keep their declared
     * defaults.
     */
    constructor() : this(
        -1L,
        "",
        "",
        "",
        "",
        0L,
        0L,
        FileCategory.VIDEO.fileType.id,
        "",
        DownloadStatus.DOWNLOADING.status,
        Date(),
        0,
        "",
        "",
        "",
        ""
    )

    // Falls back to the computed percentage while no progress has been set.
    @Ignore
    var progress = 0
        get() {
            // Example: 512 of 2048 bytes gives 25. With fileSize 0 the division gives NaN or
            // infinity, which toInt turns into 0 or Int.MAX_VALUE.
            return if (field <= 0)
                (downloadedSize.toDouble() / fileSize * 100).toInt()
            else field
        }

    /**
     * Removes the separator plus the file name, so /a/b/c.mp4 gives /a/b. Every match is removed,
     * not only the last one.
     */
    val fileDirectory: String
        get() = filePath.replace(File.separator + fileName, "")

    /**
     * Returns the text after the last separator. A path with no separator comes back whole,
     * because lastIndexOf gives -1.
     */
    val fileName: String
        get() = filePath.run { substring(lastIndexOf(File.separator) + 1) }

    val isAudio: Boolean
        get() = fileType == FileCategory.AUDIO.fileType.id

    val isImage: Boolean
        get() = fileType == FileCategory.IMAGE.fileType.id

    val isVideo: Boolean
        get() = fileType == FileCategory.VIDEO.fileType.id
}
