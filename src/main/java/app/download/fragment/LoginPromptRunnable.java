package app.download.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.download.model.SiteType;
import app.download.model.WebSource;
import app.download.ui.DownloadOptionsDialog;

import j.q.b.i_2;
import j.q.b.l_2;

import java.util.Objects;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

/**
 * After extraction, shows either an Instagram login prompt or the extracted results.
 */
public final class LoginPromptRunnable implements Runnable {
  public final i_2 flag;
  public final l_2 webSource;
  public final DownloadFragment fragment;

  public LoginPromptRunnable(i_2 flag, l_2 webSource, DownloadFragment fragment) {
    this.flag = flag;
    this.webSource = webSource;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // The prompt appears only when flag is set and the source code matches Instagram. A null
    // source compares as null and shows the results.
    if (flag.element && Objects.equals(
        webSource.element == null ? null : ((WebSource) webSource.element).code,
        SiteType.INSTAGRAM.value().code)) {
      DownloadOptionsDialog progressDialog = fragment.progressDialog;
      // Close the progress dialog first so the login dialog is not stacked on top of it.
      if (progressDialog != null) progressDialog.dismissDialog();

      // Ask the user to log in to Instagram
      Activity activity = (AppCompatActivity) fragment.requireActivity();
      String title = fragment.getString(R.string.login_instagram);
      String message = fragment.getString(R.string.login_instagram_popup_info);
      String positiveText = fragment.getString(R.string.login);
      String negativeText = fragment.getString(R.string.cancel);
      Context context = activity.getApplicationContext();

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      AlertController.b_2 params = builder.a;
      params.d = title;
      params.f = message;
      // One listener instance is registered for both the positive and negative buttons.
      LoginDialogClickListener clickListener = new LoginDialogClickListener(fragment);
      // The fallback labels apply only if a lookup returns null.
      if (positiveText == null) {
        positiveText = context.getString(R.string.yes);
      }
      params.g = positiveText;
      params.h = clickListener;
      if (negativeText == null) {
        negativeText = context.getString(R.string.no);
      }
      params.i = negativeText;
      params.j = clickListener;
      Dialog dialog = builder.a();
      dialog.show();
    } else {
      DownloadOptionsDialog progressDialog = fragment.progressDialog;
      if (progressDialog != null) progressDialog.showItem(fragment.extractResult);
    }
  }

}
