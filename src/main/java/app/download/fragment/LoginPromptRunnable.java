/*
 * Decides what follows an extraction. When the flag is set and the source code matches
 * Instagram's, it closes the progress dialog and shows a login prompt; otherwise it hands the
 * extraction result to the progress dialog. The flag and source are read from shared references
 * when the runnable runs, not when it is built, so they may be filled in after construction.
 */
package app.download.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.download.model.SiteType;
import app.download.model.WebSource;
import app.download.ui.DownloadOptionsDialog;

import kotlin.jvm.internal.Ref;

import java.util.Objects;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class LoginPromptRunnable implements Runnable {
  public final Ref.BooleanRef flag;
  public final Ref.ObjectRef webSource;
  public final DownloadFragment fragment;

  public LoginPromptRunnable(Ref.BooleanRef flag, Ref.ObjectRef webSource, DownloadFragment fragment) {
    this.flag = flag;
    this.webSource = webSource;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // Objects.equals with a null-guarded element means an empty source holder simply fails the
    // match instead of throwing.
    if (flag.element && Objects.equals(
        webSource.element == null ? null : ((WebSource) webSource.element).code,
        SiteType.INSTAGRAM.getSource().code)) {
      DownloadOptionsDialog progressDialog = fragment.progressDialog;
      if (progressDialog != null) progressDialog.dismissDialog();

      // Ask the user to log in to Instagram
      Activity activity = (AppCompatActivity) fragment.requireActivity();
      String title = fragment.getString(R.string.login_instagram);
      String message = fragment.getString(R.string.login_instagram_popup_info);
      String positiveText = fragment.getString(R.string.login);
      String negativeText = fragment.getString(R.string.cancel);
      // The application context is used only to resolve the fallback button labels below.
      Context context = activity.getApplicationContext();

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(title);
      builder.setMessage(message);
      // A single listener instance is attached to both the positive and negative buttons.
      InstaLoginDialogListener clickListener = new InstaLoginDialogListener(fragment);
      // If a label resource resolves to null, the generic yes or no string is used in its place.
      if (positiveText == null) {
        positiveText = context.getString(R.string.yes);
      }
      builder.setPositiveButton(positiveText, clickListener);
      if (negativeText == null) {
        negativeText = context.getString(R.string.no);
      }
      builder.setNegativeButton(negativeText, clickListener);
      // create only builds the dialog from the settings above; show must follow for it to appear.
      Dialog dialog = builder.create();
      dialog.show();
    } else {
      DownloadOptionsDialog progressDialog = fragment.progressDialog;
      // Without a progress dialog nothing is shown in this branch.
      if (progressDialog != null) progressDialog.showItem(fragment.extractResult);
    }
  }

}
