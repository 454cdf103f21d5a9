/*
 * Runs a four-second countdown on the watch-ad button, then restores its label and clicks it
 * programmatically.
 */
package app.download.ui

import android.os.CountDownTimer
import app.ui.binding.WatchAdBinding
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

class AdCountdownTimer(
        private val binding: WatchAdBinding,
        private val owner: DownloadOptionsDialog,
    ) :
        CountDownTimer(4000, 1000) {

    override fun onFinish() {
        binding.buttonWatchAd.text = owner.activity.getString(R.string.watch_ad)
        binding.buttonWatchAd.performClick()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 2500 ms left shows as (2).
        binding.buttonWatchAd.text =
                owner.activity.getString(R.string.watch_ad) + " (${millisUntilFinished / 1000})"
    }
}
