/*
 * Single-method callback that DownloadOptionsDialog holds as its listener.
 */
package app.download.ui

fun interface DismissListener {
    fun onDismiss()
}
