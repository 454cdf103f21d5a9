/*
 * Handles the close button of a timed dialog: stops the countdown, dismisses the dialog held in
 * the shared reference, then shows an interstitial ad from the host's activity if an ad manager is
 * configured.
 */
package app.download.ui;

import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ads.platform.AdPlatformManager;
import app.config.AppConfig;
import kotlin.jvm.internal.Ref;

public final class DialogDismissClickListener implements View.OnClickListener {
  public final CountDownTimer timer;
  public final Ref.ObjectRef dialog;
  public final DownloadOptionsDialog host;

  public DialogDismissClickListener(CountDownTimer timer, Ref.ObjectRef dialog, DownloadOptionsDialog host) {
    this.timer = timer;
    this.dialog = dialog;
    this.host = host;
  }

  @Override
  public final void onClick(View v) {
    // Cancelling first stops the timer's pending ticks and finish callback from running after the
    // dialog is gone.
    timer.cancel();
    ((AlertDialog) dialog.element).dismiss();
    AdPlatformManager adPlatformManager = AppConfig.adPlatformManager;
    if (adPlatformManager != null) {
      adPlatformManager.showInterstitialAd(host.activity, null, null, 0);
    }
  }

}
