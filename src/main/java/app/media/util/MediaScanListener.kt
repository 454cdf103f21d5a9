package app.media.util

import android.media.MediaScannerConnection
import android.net.Uri

/**
 * Ignores path and uri; with a null callback, completion does nothing.
 */
class MediaScanListener(val callback: (() -> Unit)?): MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        callback?.invoke()
    }
}
