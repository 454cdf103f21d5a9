/*
 * Looks up the remote size of a download option from its URL, sending its Referer and Cookie
 * request headers, and stores it on the item. Only a positive size is formatted into fileSizeStr
 * and makes the adapter redraw that row on the main thread.
 */
package app.downloads.listeners

import app.download.model.DownloadOption
import app.media.util.MediaUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import app.log.Timber

//Fetch file size
suspend fun bindItemCoroutine(
    adapter: DownloadOptionsAdapter,
    item: DownloadOption,
    position: Int
) {
    try {
        item.fileSize = MediaUtils.getContentLength(
            item.downloadUrl,
            item.requestHeaders.optString(
                "Referer",
                ""
            ),
            item.requestHeaders.optString(
                "Cookie",
                ""
            )
        )

        if (item.fileSize > 0) {
            item.fileSizeStr =
                MediaUtils.formatFileSize(
                    item.fileSize
                )

            // Refresh the row on the main thread unless the job was cancelled
            withContext(
                Dispatchers.Main
            ) {
                // If the context has no Job, the elvis default treats it as active and the row is
                // still refreshed.
                if (coroutineContext[Job]?.isActive ?: true) {
                    adapter.notifyItemChanged(
                        position
                    )
                }
            }
        }
    } catch (e: Exception) {
        // Exceptions are only logged; if the size lookup throws, fileSize keeps its earlier value.
        Timber.error(e)
    }
}
