/*
 * Applies a download progress event to the fragment's list while holding its lock. For a file that
 * is not cancelled it finds the item with the same fileGuild, sets its progress and redraws that
 * row; for a cancelled file it reloads the list from the download queue and redraws everything.
 * Views are touched only while the fragment is visible and bound.
 */
package app.download.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.database.entity.FileEntity;
import app.download.DownloadQueue;
import app.download.model.DownloadStatus;
import app.download.model.EventDownloadProgress;
import app.log.Timber;

import java.util.List;
import java.util.Objects;

public final class UpdateItemRunnable implements Runnable {
  public final DownloadFragment fragment;
  public final EventDownloadProgress event;

  public UpdateItemRunnable(DownloadFragment fragment, EventDownloadProgress event) {
    this.fragment = fragment;
    this.event = event;
  }

  @Override
  public final void run() {
    try {
      List<FileEntity> items = fragment.items;

      synchronized (items) {
        // The cancel check reads the status carried on the event's file entity, not the status
        // stored in the list.
        if (event.fileEntity.downloadStatus != DownloadStatus.CANCELLED.getStatus()) {
          // With no matching fileGuild, index stays -1, get throws, and the outer catch logs it.
          int index = -1;
          for (int i = 0; i < fragment.items.size(); i++) {
            if (Objects.equals(fragment.items.get(i).fileGuild, event.fileEntity.fileGuild)) {
              index = i;
              break;
            }
          }
          fragment.items.get(index).setProgress(event.getProgress());

          if (fragment.isVisible() && fragment.binding != null) {
            RecyclerView.Adapter adapter = fragment.adapter;
            if (adapter != null) adapter.notifyItemChanged(index);
          }
        } else {
          fragment.items.clear();
          fragment.items.addAll(DownloadQueue.getDownloadQueue());
          if (fragment.isVisible() && fragment.binding != null) {
            RecyclerView.Adapter adapter = fragment.adapter;
            if (adapter != null) adapter.notifyDataSetChanged();
          }
        }
      }

    } catch (Exception ex) {
      Timber.error(ex);
    }
  }

}
