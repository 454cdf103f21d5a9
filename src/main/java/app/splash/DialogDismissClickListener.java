package app.splash;

import android.os.CountDownTimer;
import android.view.View;

import e.b.c.AlertDialog;

import j.q.b.Intrinsics;
import j.q.b.l_2;

/**
 * Click handler that stops the countdown, then closes the dialog kept in the shared holder.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final l_2 dialog;
    public final CountDownTimer timer;

    public DialogDismissClickListener(CountDownTimer timer, l_2 dialog) {
        this.timer = timer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CountDownTimer timer2 = timer;
        l_2 dialog2 = dialog;
        Intrinsics.e(dialog2, "$dialog");
        // Cancelled first, so the countdown cannot keep running after the dialog is gone.
        timer2.cancel();
        Object t = dialog2.element;
        if (t != null) {
            ((AlertDialog) t).dismiss();
        } else {
            Intrinsics.k("dialog");
            throw null;
        }
    }
}
