package app.download.ui

abstract class DismissListener {
    /**
     * Implemented by the owner and held in DownloadOptionsDialog.listener.
     */
    abstract fun onDismiss()
}
