package app.splash

import android.content.DialogInterface
import android.view.KeyEvent
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

/**
 * Closes the exit sheet and the activity when back is pressed while exiting is enabled.
 */
class BackPressDismissListener(private val activity: MainActivity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down of Back acts; key-up and other keys are ignored.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if(activity.exitDialogEnabled) {
                activity.backpressExitBottomSheetDialog.dismiss()
                activity.finish()
            }
        }
        // Always false, so the key is never consumed and default dialog handling still runs.
        return false
    }
}
