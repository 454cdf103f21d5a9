package app.download.model

/**
 * 下载状态
 */
enum class DownloadStatus(val status: Int) {
    DOWNLOADED(1), // 下载完成
    DOWNLOADING(2), // 下载中
    PAUSED(3), // 暂停
    CANCELLED(4), // 取消
    /**
     * Codes are not in declaration order: FAILED is 9 and WAITING is 8, so match on status, not
     * ordinal.
     */
    FAILED(9), // 下载失败
    WAITING(8), // 等待下载
}
