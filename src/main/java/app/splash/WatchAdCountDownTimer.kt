/*
 * A countdown of four seconds with one-second ticks. It relabels the watch-ad button on each tick.
 * When the countdown finishes, it clicks the button, which fires whatever click listener the
 * button has.
 */
package app.splash

import android.os.CountDownTimer
import app.ui.binding.WatchAdBinding
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

/**
 * Counts down on the watch-ad button and clicks it when the time is up.
 */
class WatchAdCountDownTimer(
    private val watchVideoAd: WatchAdBinding,
    private val mainActivity: MainActivity
) : CountDownTimer(4000L, 1000L) {

    override fun onFinish() {
        watchVideoAd.buttonWatchAd.setText(mainActivity.getString(R.string.watch_ad))
        watchVideoAd.buttonWatchAd.performClick()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division floors the seconds, so 2980 ms remaining shows "(2)".
        watchVideoAd.buttonWatchAd.text = mainActivity.getString(R.string.watch_ad_get_it_now) +
            " (" + millisUntilFinished / 1000 + ")"
    }
}
