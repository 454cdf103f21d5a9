/*
 * Ad listener that closes the dialog held in the shared reference when an ad is dismissed, and on
 * any ad event raises the ad count and posts a reward runnable to the UI thread.
 */
package app.download.ui

import ads.platform.AdEventListener
import ads.platform.AdPlatform
import app.config.AppConfig
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class AdFailureCallback(
        private val dialogRef: Ref.ObjectRef<AlertDialog>,
        private val owner: DownloadOptionsDialog,
    ) :
        AdEventListener() {
    override fun onAdDismissed(adPlatform: AdPlatform) {
        // The reference must be filled before dismissal, or this throws.
        val dialog = dialogRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
        dialog.dismiss()
    }

    override fun onAdEvent(event: String?, errorCode: Int?, adPlatform: AdPlatform) {
        AppConfig.addCount()
        owner.activity.runOnUiThread(RewardEarnedRunnable(owner))
    }
}
