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
 * isPrivate is stored as an Int. Rows from before migration 2 to 3 hold 0.
 */
data class FileEntity(
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo("file_id")
  var fileId: Long,
  @ColumnInfo("file_uuid")
  val fileGuild: String,
  @ColumnInfo("file_title")
  var fileTitle: String,
  @ColumnInfo("file_description")
  val fileDescription: String,
  @ColumnInfo("file_save_path")
  var filePath: String,
  @ColumnInfo("file_size")
  var fileSize: Long,
  @ColumnInfo("file_downloaded_size")
  var downloadedSize: Long,
  @ColumnInfo("file_tables")
  val fileType: Int,
  @ColumnInfo("file_mime_type")
  var mimeType: String,
  @ColumnInfo("file_status")
  var downloadStatus: Int,
  @ColumnInfo("start_date")
  var insertDate: Date,
  @ColumnInfo("is_private")
  var isPrivate: Int,
  @ColumnInfo("website_url")
  var pageUrl: String,
  @ColumnInfo("page_source_code")
  var pageSourceCode: String? = null,
  @ColumnInfo("file_download_url")
  var downloadUrl: String,
  @ColumnInfo("image_thumbnail_url")
  var imageUrl: String,
  @ColumnInfo("video_duration")
  var duration: Int = 0,
  @ColumnInfo("video_resolution")
  var resolution: String = "",
  @ColumnInfo("media_store_id")
  var mediaStoreId: Long = -1L,
  @ColumnInfo("request_headers")
  var requestHeaders: String? = null
) {
    /**
     * A downloading video stamped now with empty strings. Trailing fields keep their defaults.
     */
    constructor() : this(
        -1L,
        "",
        "",
        "",
        "",
        0L,
        0L,
        FileCategory.VIDEO.type.fileTypeInt,
        "",
        DownloadStatus.DOWNLOADING.value,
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
            // Zero or less means no progress was set. 250 of 1000 bytes gives 25. With fileSize 0
            // the double division yields NaN (0) or Infinity (Int.MAX_VALUE).
            return if (field <= 0)
                (downloadedSize.toDouble() / fileSize * 100).toInt()
            else field
        }

    val fileDirectory: String
        get() = filePath.replace(File.separator + fileName, "")

    val fileName: String
        get() = filePath.run { substring(lastIndexOf(File.separator) + 1) }

    val isAudio: Boolean
        get() = fileType == FileCategory.AUDIO.type.fileTypeInt

    val isImage: Boolean
        get() = fileType == FileCategory.IMAGE.type.fileTypeInt

    val isVideo: Boolean
        get() = fileType == FileCategory.VIDEO.type.fileTypeInt
}
