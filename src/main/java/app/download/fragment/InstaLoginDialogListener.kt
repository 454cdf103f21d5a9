/*
 * Handles the buttons of the Instagram login prompt. The positive button logs an event and opens
 * the Instagram login web view through the fragment's launcher; any other button only logs a
 * cancel event.
 */
package app.download.fragment

import android.content.DialogInterface
import android.content.Intent
import app.media.util.FirebaseAnalyticsLogger.logEvent
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.login_webviews.LoginInstagramWebViewActivity

class InstaLoginDialogListener(
    private val fragment: DownloadFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            logEvent("clickOkOpenInstaLoginWebView")
            // When activityLauncher is null, the safe call skips the launch and the cast.
            fragment.activityLauncher?.launch(
                Intent(
                    fragment.activity as MainActivity,
                    LoginInstagramWebViewActivity::class.java
                ),
                null
            )
        } else {
            logEvent("clickCancelOpenInstaLoginWebView")
        }
    }

}
