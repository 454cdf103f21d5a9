/*
 * Reloads the fragment's item list from the download queue and, while the fragment is visible with
 * a binding, schedules a list refresh on the main thread.
 */
package app.download.fragment;

import android.os.Handler;
import android.os.Looper;

import app.database.entity.FileEntity;
import app.download.DownloadQueue;
import app.log.Timber;

import java.util.List;

public final class LoadItemsRunnable implements Runnable {
  public final DownloadFragment fragment;

  public LoadItemsRunnable(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    try {
      List<FileEntity> items = fragment.items;
      // Locking the list keeps the clear and refill from interleaving with the other updaters that
      // lock the same list.
      synchronized (items) {
        fragment.items.clear();
        fragment.items.addAll(DownloadQueue.getDownloadQueue());
        if (fragment.isVisible() && fragment.binding != null) {
          // Posting to the main looper moves view work onto the UI thread, after a 100 ms delay.
          new Handler(Looper.getMainLooper()).postDelayed(
              new RefreshRunnable(fragment),
              100L);
        }
      }
    } catch (Exception ex) {
      Timber.error(ex);
    }
  }

}
