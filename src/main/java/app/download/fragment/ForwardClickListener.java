/*
 * Forwards a click to the fragment's image view, so this view triggers whatever handler the image
 * view has.
 */
package app.download.fragment;

import android.view.View;

public final class ForwardClickListener implements View.OnClickListener {
  public final DownloadFragment fragment;

  public ForwardClickListener(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    fragment.binding.imageView.performClick();
  }

}
