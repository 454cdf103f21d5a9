/*
 * Makes the keyboard's search action submit the form by simulating a click on the fragment's
 * submit button.
 */
package app.download.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
  public final DownloadFragment fragment;

  public EditorActionListener(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Returning true marks the action as consumed; any other action returns false so the default
    // editor handling still runs.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      fragment.binding.buttonSubmit.performClick();
      return true;
    } else {
      return false;
    }
  }

}
