/*
 * Opens the store listing for an app whose package name is read from a JSON object. It first tries
 * the market scheme, handled by an installed store app, and if that start throws it opens the web
 * listing instead. Any other failure, such as a missing package_name key or no app able to open
 * the web link, is rethrown unchecked.
 */
package app.download.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

public final class OpenStoreClickListener implements View.OnClickListener {
  public final DownloadFragment fragment;
  public final JSONObject itAppInfos;

  public OpenStoreClickListener(DownloadFragment fragment, JSONObject itAppInfos) {
    this.fragment = fragment;
    this.itAppInfos = itAppInfos;
  }

  @Override
  public final void onClick(View v) {
    try {
      Activity activity = fragment.requireActivity();
      // getString throws JSONException when the key is absent, which reaches the outer catch.
      String appPackageName = itAppInfos.getString("package_name");
      // Open the Play Store app, fall back to the web page
      try {
        activity.startActivity(new Intent("android.intent.action.VIEW",
            Uri.parse("market://details?id=" + appPackageName)));
      } catch (Exception e) {
        activity.startActivity(new Intent("android.intent.action.VIEW",
            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
    // RuntimeException return type lets callers write throw before the call.
    throw (T) thrown;
  }

}
