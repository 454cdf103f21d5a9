package app.splash

import android.view.View
import app.download.model.PremiumPurchasedEvent
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

class HideProgressRunnable(val mainActivity: MainActivity) : Runnable {
    /**
     * Hides the content layout, then posts PremiumPurchasedEvent on the default EventBus.
     */
    override fun run() {
        mainActivity.binding.contentLayout.visibility = View.GONE
        org.greenrobot.eventbus.EventBus.getDefault().post(PremiumPurchasedEvent())
    }
}
