package app.config

import android.util.Log
import app.log.Timber

/**
 * Log tree that forwards everything above DEBUG to Logcat as errors.
 */
internal class ReleaseLogTree : Timber.Tree() {

  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    if (priority != Log.VERBOSE && priority != Log.DEBUG) {
      Log.e(tag, message, t)
    }
  }
}
