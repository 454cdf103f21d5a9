package app.ui.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.media.util.WindowFocusRunnable
import app.media.util.WindowFocusWaiter

/**
 * Focuses the view and opens the soft keyboard for it. A window that has no focus yet opens it
 * once the focus arrives.
 */
fun showKeyboard(view: View) {
    view.requestFocus()
    if (view.hasWindowFocus()) {
        view.post(WindowFocusRunnable(view))
    } else {
        view.viewTreeObserver.addOnWindowFocusChangeListener(WindowFocusWaiter(view))
    }
}

/**
 * Closes the soft keyboard opened for the view.
 */
fun hideKeyboard(activity: Activity, view: View) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
