package app.splash

import android.view.View
import app.model.EventPremiumBought
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

class HideProgressRunnable(val mainActivity: MainActivity) : Runnable {
    /**
     * Hides the content layout, then posts EventPremiumBought on the default EventBus.
     */
    override fun run() {
        mainActivity.binding.contentLayout.visibility = View.GONE
        org.greenrobot.eventbus.EventBus.getDefault().post(EventPremiumBought())
    }
}
