/*
 * Confirms an earned reward: shows a long toast whose text comes from a string resource formatted
 * with the configured per-reward download quota, then logs an analytics event.
 */
package app.download.ui;

import android.content.Context;
import android.widget.Toast;

import app.config.AppConfig;
import app.media.util.AnalyticsHolder;
import app.media.util.FirebaseAnalyticsLogger;

import com.google.firebase.analytics.FirebaseAnalytics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class RewardEarnedRunnable implements Runnable {
  public final DownloadOptionsDialog host;

  public RewardEarnedRunnable(DownloadOptionsDialog host) {
    this.host = host;
  }

  @Override
  public final void run() {
    Context applicationContext = host.activity.getApplicationContext();
    Toast.makeText(
        host.activity,
        applicationContext.getString(
            R.string.you_earn_free_quota_please_click_download_again,
            AppConfig.downloadQuotaPerRewarded),
        Toast.LENGTH_LONG)
        .show();

    FirebaseAnalyticsLogger.logEvent("rewardedWatchAdInfoDialogEarnQuota");
  }

}
