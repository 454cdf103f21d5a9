package app.media.util;

import android.view.View;

import kotlin.jvm.internal.Ref;

/**
 * The element is read at click time, so the ref may be filled after this listener is created.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final Ref.ObjectRef<e.b.c.g_2> dialog;

    public DismissClickListener(Ref.ObjectRef<e.b.c.g_2> dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Ref.ObjectRef<e.b.c.g_2> dialogRef = this.dialog;
        e.b.c.g_2 shownDialog = dialogRef.element;
        shownDialog.dismiss();
    }
}
