package app.download.model

/**
 * 更新已经下载的列表
 */
data class EventRefreshDownloadedList(
    val isPrivate: Int
)
