/*
 * Decides whether to show an app-rating dialog and shows it, using default shared preferences to
 * remember the last show time and the last star rating. showRateDialog reads both values, computes
 * how many days must pass, builds the dialog from a layout, wires the close button and rating bar
 * to listeners that share one dialog reference, and then records the current time. getPrefs caches
 * the preferences object so every method here reads and writes the same store. saveRateType writes
 * the rating type into that same store.
 */
package app.media.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import kotlin.jvm.internal.Ref
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import java.util.Date
import java.util.concurrent.TimeUnit

object AppRateDialog {

    /**
     * Filled on the first getPrefs call and reused afterwards, whichever context later calls pass.
     */
    private var prefsInstance: SharedPreferences? = null

    @JvmStatic
    fun saveRateType(context: Context, typeStr: String) {
        getPrefs(context).edit {
            putString("last_apprate_type", typeStr)
        }
    }

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences {
        val prefs = prefsInstance ?: PreferenceManager.getDefaultSharedPreferences(context)
        prefsInstance = prefs
        return prefs
    }

    fun getLastShowDate(context: Context): Date? {
        val prefs = getPrefs(context)
        // A stored value of 0 or below means the dialog has never been shown, so this returns
        // null.
        val dateLong = prefs.getLong("last_apprate_dialog_showed_date", 0)
        return if(dateLong > 0) Date(dateLong) else null
    }

    fun showRateDialog(activity: Activity): Boolean {

        val prefs = getPrefs(activity.applicationContext)
        val rateRate = prefs.getInt("last_apprate_stars_value", 0)

        val lastShowDate = getLastShowDate(activity.applicationContext)
        // The conversion truncates, so 47 hours since the last show counts as 1 day. When nothing
        // is stored, this measures from the epoch, but the null check below decides that case
        // anyway.
        val days = TimeUnit.DAYS.convert(Date().time - (lastShowDate?.time ?: 0), TimeUnit.MILLISECONDS)

        // A lower previous rating waits longer before asking again
        val minDaysBeforeShow = when (rateRate) {
            in 1..4 -> 2 + (5 - rateRate)
            else -> 2
        }

        // The comparison is strict. For a previous rating of 3, the wait is 2 + (5 - 3) = 4, so
        // the dialog returns once 5 whole days have passed. A rating of 0 or 5 gives a wait of 2.
        if(lastShowDate == null || days > minDaysBeforeShow) {

            // Throws ClassCastException if the activity is not an AppCompatActivity.
            val appCompatActivity = activity as AppCompatActivity
            val dialogBuilder = AlertDialog.Builder(appCompatActivity)
            val view: View = appCompatActivity.layoutInflater.inflate(R.layout.dialog_apprate, null, false)

            // The listeners are built before the dialog exists, so they hold this box and read the
            // dialog from it when they fire, after it is filled below.
            val dlg = Ref.ObjectRef<AlertDialog>()

            // Each required view is checked up front, and a missing one throws with its resource
            // name before anything is shown.
            if (view.findViewById<View?>(R.id.appCompatImageView) == null) {
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.appCompatImageView))
            }

            ((view.findViewById<View?>(R.id.appCompatRatingBar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.appCompatRatingBar))) as AppCompatRatingBar).also { ratingBar ->

                ((view.findViewById<View?>(R.id.imageViewCloseDialog))
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.imageViewCloseDialog)))
                    .also { button ->

                        if (view.findViewById<View?>(R.id.textViewDescription) == null) {
                            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.textViewDescription))
                        }


                        // The root of the inflated layout must be a ConstraintLayout, or this cast
                        // throws.
                        dialogBuilder.setView(view as ConstraintLayout)
                        button.setOnClickListener(DismissClickListener(dlg))
                        ratingBar.onRatingBarChangeListener = RatingBarListener(activity, dlg)
                        dlg.element = dialogBuilder.create()

                        dlg.element?.setOnShowListener(NoOpShowListener.instance)
                        dlg.element?.show()

                    }
            }

            // The date is written only after show() returns, so a throw above leaves the next call
            // free to try again.
            val prefs = getPrefs(appCompatActivity.applicationContext)
            prefs.edit {
                putLong("last_apprate_dialog_showed_date", Date().time)
            }

            return true
        }

        return false
    }
}
