package app.config

import android.util.Log
import o.a.a.b_2

/**
 * Log tree that forwards everything above DEBUG to Logcat as errors.
 */
internal class ReleaseLogTree : b_2() {

  override fun e(priority: Int, tag: String?, message: String, t: Throwable?) {
    if (priority != Log.VERBOSE && priority != Log.DEBUG) {
      Log.e(tag, message, t)
    }
  }
}
