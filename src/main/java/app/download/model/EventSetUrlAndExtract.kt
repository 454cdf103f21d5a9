package app.download.model

/**
 * 修改地址并且提取视频信息
 */
data class EventSetUrlAndExtract(
    val url: String
)
