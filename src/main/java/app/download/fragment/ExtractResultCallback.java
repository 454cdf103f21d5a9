package app.download.fragment;

import android.app.Activity;

/**
 * Retries extraction only when the launched activity returns RESULT_OK.
 */
public final class ExtractResultCallback implements e.a.e.b_2 {
  public final DownloadFragment fragment;

  public ExtractResultCallback(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void a(Object o) {
    e.a.e.a result = (e.a.e.a) o;
    if (result.a_4 == Activity.RESULT_OK) fragment.extractDownloadUrls(true);
  }

}
