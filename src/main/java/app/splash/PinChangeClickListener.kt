/*
 * This dialog click handler ends the private folder login flow. For the change_pin action it shows
 * a success toast and closes the login screen. For any other action, null included, it opens the
 * private downloaded files screen instead.
 */
package app.splash

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderDownloadedFilesActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity

class PinChangeClickListener(val mPrivateFolderLoginActivity: PrivateFolderLoginActivity) : DialogInterface.OnClickListener{
    override fun onClick(p0: DialogInterface?, p1: Int) {
            if(mPrivateFolderLoginActivity.action=="change_pin"){
                Toast.makeText(mPrivateFolderLoginActivity, mPrivateFolderLoginActivity.getString(R.string.change_pin_success_message), Toast.LENGTH_LONG).show()
                mPrivateFolderLoginActivity.finish()
            }else{
                // The activity is started before finish(), so the login screen leaves the back
                // stack and pressing back from the files screen does not return to it.
                val intent = Intent(mPrivateFolderLoginActivity, PrivateFolderDownloadedFilesActivity::class.java)
                mPrivateFolderLoginActivity.startActivity(intent)
                mPrivateFolderLoginActivity.finish()
            }
    }
}
