/*
 * Relays a dialog's dismissal to the host's listener, so the host's onDismiss runs whichever way
 * the dialog was closed.
 */
package app.download.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
  public final DownloadOptionsDialog host;

  public DialogDismissListener(DownloadOptionsDialog host) {
    this.host = host;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    host.getListener().onDismiss();
  }

}
