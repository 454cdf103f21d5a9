/*
 * Cancels a countdown and dismisses the dialog stored in a shared holder when its view is tapped.
 */
package app.splash;

import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final Ref.ObjectRef dialog;
    public final CountDownTimer timer;

    public DialogDismissClickListener(CountDownTimer timer, Ref.ObjectRef dialog) {
        this.timer = timer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CountDownTimer timer2 = timer;
        Ref.ObjectRef dialog2 = dialog;
        // The timer is cancelled before the holder is checked, so the countdown stops even if the
        // dismiss step then throws.
        timer2.cancel();
        Object t = dialog2.element;
        // The holder must contain an AlertDialog by the time of the tap. An empty holder throws an
        // uninitialized-property exception, and any other type fails the cast.
        if (t != null) {
            ((AlertDialog) t).dismiss();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
        }
    }
}
