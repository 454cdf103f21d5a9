package app.download.ui;

import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ads.platform.AdPlatformManager;
import app.config.AppConfig;
import j.q.b.l_2;

/**
 * Closes the dialog, then shows an interstitial ad if an ad manager exists.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
  public final CountDownTimer timer;
  public final l_2 dialog;
  public final DownloadOptionsDialog host;

  public DialogDismissClickListener(CountDownTimer timer, l_2 dialog, DownloadOptionsDialog host) {
    this.timer = timer;
    this.dialog = dialog;
    this.host = host;
  }

  @Override
  public final void onClick(View v) {
    // Cancel the countdown so it does not act on a dialog that is already dismissed.
    timer.cancel();
    ((AlertDialog) dialog.element).dismiss();
    AdPlatformManager adPlatformManager = AppConfig.adPlatformManager;
    if (adPlatformManager != null) {
      AdPlatformManager.showInterstitialAd(adPlatformManager, host.activity, null, null, 0, 14);
    }
  }

}
