/*
 * Runnable that asks the downloaded-items fragment to load its files, passing true.
 */
package app.download.fragment;

public final class ShowAdRunnable implements Runnable {
  public final DownloadedItemsFragment fragment;

  public ShowAdRunnable(DownloadedItemsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.loadFiles(true);
  }

}
