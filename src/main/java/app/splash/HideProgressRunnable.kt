package app.splash

import android.view.View
import app.model.EventPremiumBought
import org.greenrobot.eventbus.EventBus
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

class HideProgressRunnable(val mainActivity: MainActivity) : Runnable {
    /**
     * Hides the content layout, then posts EventPremiumBought on the default EventBus.
     */
    override fun run() {
        mainActivity.binding.contentLayout.visibility = View.GONE
        EventBus.getDefault().post(EventPremiumBought())
    }
}
