/*
 * Dismisses the AlertDialog held in the Ref when a view is clicked; the Ref is read at click time,
 * so it may be filled after this listener is created.
 */
package app.media.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Ref;

public final class DismissClickListener implements View.OnClickListener {
    public final Ref.ObjectRef<AlertDialog> dialog;

    public DismissClickListener(Ref.ObjectRef<AlertDialog> dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Ref.ObjectRef<AlertDialog> dialogRef = this.dialog;
        AlertDialog shownDialog = dialogRef.element;
        shownDialog.dismiss();
    }
}
