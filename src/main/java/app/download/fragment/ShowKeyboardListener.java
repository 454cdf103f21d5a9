/*
 * Shows the soft keyboard for an input field once its dialog appears; any exception from that call
 * is logged so the dialog still opens normally.
 */
package app.download.fragment;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import app.log.Timber;
import app.ui.util.KeyboardUtilsKt;

public final class ShowKeyboardListener implements DialogInterface.OnShowListener {
  public final AppCompatEditText inputView;

  public ShowKeyboardListener(AppCompatEditText inputView) {
    this.inputView = inputView;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    try {
      KeyboardUtilsKt.showKeyboard(inputView);
    } catch (Exception ex) {
      Timber.error(ex);
    }
  }

}
