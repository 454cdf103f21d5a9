/*
 * Runs on the main thread after the item list is reloaded: redraws the whole list, closes the
 * progress dialog, scrolls to the top and loads a medium-rectangle ad into the content layout when
 * an ad manager is configured.
 */
package app.download.fragment;

import androidx.recyclerview.widget.RecyclerView;

import ads.platform.AdPlatformManager;
import app.config.AppConfig;
import app.download.ui.DownloadOptionsDialog;

public final class RefreshRunnable implements Runnable {
  public final DownloadFragment fragment;

  public RefreshRunnable(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    RecyclerView.Adapter adapter = fragment.adapter;
    // notifyDataSetChanged rebinds every row because the list was replaced wholesale rather than
    // edited per item.
    if (adapter != null) adapter.notifyDataSetChanged();
    DownloadOptionsDialog progressDialog = fragment.progressDialog;
    if (progressDialog != null) progressDialog.dismissDialog();
    fragment.binding.recyclerView.scrollToPosition(0);

    //Load MREC Ad
    AdPlatformManager adPlatformManager = AppConfig.adPlatformManager;
    if (adPlatformManager != null) {
      adPlatformManager.loadMrecAd(
          fragment.requireActivity(),
          fragment.binding.contentLayout,
          null, null, 0);
    }
  }

}
