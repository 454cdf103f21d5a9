package app.media.util;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import app.log.Timber;
import app.ui.util.KeyboardUtilsKt;

/**
 * Runs when the dialog appears. Any exception from showKeyboard is caught and passed to Timber.error, so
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
            KeyboardUtilsKt.showKeyboard(inputView);
        } catch (Exception e) {
            Timber.error(e);
        }
    }
}
