/*
 * Receives the result of a launched activity and re-runs download URL extraction in the fragment
 * only when the result is RESULT_OK; any other result code is ignored.
 */
package app.download.fragment;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ExtractResultCallback implements ActivityResultCallback<ActivityResult> {
  public final DownloadFragment fragment;

  public ExtractResultCallback(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onActivityResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) fragment.performExtractDownloadUrls(true);
  }

}
