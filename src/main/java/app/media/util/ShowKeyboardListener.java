package app.media.util;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Runs when the dialog appears. Any exception from h.c.y.a.B is caught and passed to o.a.a.d.c, so
 * showing never fails.
 */
public final class ShowKeyboardListener implements DialogInterface.OnShowListener {
    public final AppCompatEditText inputView;

    public ShowKeyboardListener(AppCompatEditText inputView) {
        this.inputView = inputView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AppCompatEditText inputView = this.inputView;
        try {
            h.c.y.a.B(inputView);
        } catch (Exception e) {
            o.a.a.d.c(e);
        }
    }
}
