/*
 * Dismisses the AlertDialog held in a shared reference when clicked; the holder is read at click
 * time, so the dialog can be stored after this listener is built.
 */
package app.download.fragment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Ref;

public final class DismissDialogClickListener implements View.OnClickListener {
  public final Ref.ObjectRef dialog;

  public DismissDialogClickListener(Ref.ObjectRef dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    ((AlertDialog) dialog.element).dismiss();
  }

}
