/*
 * Handles the watch-ad button: stops the countdown, then asks the ad manager, if one is
 * configured, to show a rewarded ad from the host's activity.
 */
package app.download.ui;

import android.os.CountDownTimer;
import android.view.View;

import ads.platform.AdPlatformManager;
import app.config.AppConfig;
import kotlin.jvm.internal.Ref;

public final class RewardAdClickListener implements View.OnClickListener {
  public final CountDownTimer timer;
  public final DownloadOptionsDialog host;
  public final Ref.ObjectRef dialog;

  public RewardAdClickListener(CountDownTimer timer, DownloadOptionsDialog host, Ref.ObjectRef dialog) {
    this.timer = timer;
    this.host = host;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    timer.cancel();
    AdPlatformManager adPlatformManager = AppConfig.adPlatformManager;
    // With no ad manager the timer stays cancelled and nothing else happens.
    if (adPlatformManager != null) {
      adPlatformManager.showRewardedAd(host.activity,
          new AdFailureCallback(dialog, host), null, 0);
    }
  }

}
