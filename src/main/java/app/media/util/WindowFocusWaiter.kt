/*
 * Waits for the window to gain focus, then posts WindowFocusRunnable only if the view is focused
 * and unregisters itself. A focus loss leaves it registered, so it acts on the first gain only.
 */
package app.media.util

import android.view.View
import android.view.ViewTreeObserver

class WindowFocusWaiter(val view: View): ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if(hasFocus) {
            if(view.isFocused)
                view.post(WindowFocusRunnable(view))
            view.viewTreeObserver.removeOnWindowFocusChangeListener(this)
        }
    }
}
