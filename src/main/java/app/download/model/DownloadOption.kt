/*
 * One downloadable file choice. Only the size fields and imageUrl can change, and fileType is
 * exposed as a plain Java field.
 */
package app.download.model

import org.json.JSONObject

data class DownloadOption (
    val downloadUrl: String, // 下载地址
    val label: String,
    @JvmField
    val fileType: FileType,
    val fileExt: String?,
    var fileSizeStr: String?,
    var fileSize: Long = 0L,
    val resolution: String = "",
    val requestHeaders: JSONObject = JSONObject(),
    var imageUrl: String = "", // 封面地址
)
