/*
 * Starts URL extraction when clicked: logs an analytics event, copies the text field into the
 * fragment's url, then asks the fragment to extract download URLs.
 */
package app.download.fragment;

import android.view.View;

import app.media.util.AnalyticsHolder;
import app.media.util.FirebaseAnalyticsLogger;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class ExtractClickListener implements View.OnClickListener {
  public final DownloadFragment fragment;

  public ExtractClickListener(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    FirebaseAnalyticsLogger.logEvent("clickExtractDownloadOptions");
    // String.valueOf keeps a null field text from throwing here.
    fragment.url = String.valueOf(fragment.binding.editText.getText());
    fragment.performExtractDownloadUrls(true);
  }

}
