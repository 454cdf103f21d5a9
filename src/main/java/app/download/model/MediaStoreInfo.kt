/*
 * Immutable value holding one media entry's id, size, name, duration and resolution.
 */
package app.download.model

data class MediaStoreInfo(
    val id: Long,
    // 字节
    val size: Long,
    val displayName: String,
    // 毫秒
    val duration: Int,
    val resolution: String
)
