/*
 * Applies a download status change to the fragment's item list. A cancelled or downloaded status
 * reloads the whole list from the download queue and redraws it; any other status finds the item
 * with the same fileGuild, stores the new status code and redraws just that row. Redraws happen
 * only while the fragment is visible and has a binding.
 */
package app.download.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.database.entity.FileEntity;
import app.download.DownloadQueue;
import app.download.model.DownloadStatus;
import app.download.model.EventDownloadStatusChanged;
import app.log.Timber;

import java.util.List;
import java.util.Objects;

public final class StatusUpdateRunnable implements Runnable {
  public final EventDownloadStatusChanged event;
  public final DownloadFragment fragment;

  public StatusUpdateRunnable(EventDownloadStatusChanged event, DownloadFragment fragment) {
    this.event = event;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    try {
      // Statuses are compared by their int codes from getStatus, not by enum identity.
      if (event.downloadStatusEnum.getStatus() == DownloadStatus.CANCELLED.getStatus()
          || event.downloadStatusEnum.getStatus() == DownloadStatus.DOWNLOADED.getStatus()) {
        fragment.items.clear();
        fragment.items.addAll(DownloadQueue.getDownloadQueue());
        if (fragment.isVisible() && fragment.binding != null) {
          RecyclerView.Adapter adapter = fragment.adapter;
          if (adapter != null) adapter.notifyDataSetChanged();
        }
      } else {
        List<FileEntity> items = fragment.items;

        synchronized (items) {
          try {
            // If no item shares the fileGuild, index stays -1, get throws, and the inner catch
            // logs it, leaving the list unchanged.
            int index = -1;
            for (int i = 0; i < fragment.items.size(); i++) {
              if (Objects.equals(fragment.items.get(i).fileGuild, event.fileEntity.fileGuild)) {
                index = i;
                break;
              }
            }
            fragment.items.get(index).downloadStatus = event.downloadStatusEnum.getStatus();

            if (fragment.isVisible() && fragment.binding != null) {
              RecyclerView.Adapter adapter = fragment.adapter;
              if (adapter != null) adapter.notifyItemChanged(index);
            }
          } catch (Exception ex) {
            Timber.error(ex);
          }
        }
      }
    } catch (Exception ex) {
      Timber.error(ex);
    }
  }

}
