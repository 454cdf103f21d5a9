package app.media.util

import android.content.SharedPreferences

object PrefsHolder {
    /**
     * A single process-wide reference that stays null until assigned.
     */
    var preferences: SharedPreferences? = null
}
