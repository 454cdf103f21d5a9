/*
 * A dialog click handler that ignores both arguments and always calls retryLogin on the private
 * folder login activity.
 */
package app.splash

import android.content.DialogInterface
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity

class LoginRetryClickListener(val mPrivateFolderLoginActivity: PrivateFolderLoginActivity) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        mPrivateFolderLoginActivity.retryLogin()
    }
}
