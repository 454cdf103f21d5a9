package app.media.util

import android.content.SharedPreferences

object PrefsHolder {
    /**
     * A single process-wide reference, assigned by App.onCreate.
     */
    lateinit var prefs: SharedPreferences
}
