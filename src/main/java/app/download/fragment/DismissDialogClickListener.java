package app.download.fragment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import j.q.b.l_2;

/**
 * Dismisses the dialog held in dialog.element; the element must be an AlertDialog.
 */
public final class DismissDialogClickListener implements View.OnClickListener {
  public final l_2 dialog;

  public DismissDialogClickListener(l_2 dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    ((AlertDialog) dialog.element).dismiss();
  }

}
