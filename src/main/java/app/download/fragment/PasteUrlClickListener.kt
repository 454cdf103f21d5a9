/*
 * Pastes the clipboard's first item into the download fragment's URL field when it is an http or
 * https URL, and otherwise shows a toast. Each outcome logs its own Firebase Analytics event,
 * pasteUrlSuccess or pasteUrlFail.
 */
package app.download.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.URLUtil
import android.widget.Toast
import app.media.util.FirebaseAnalyticsLogger
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

class PasteUrlClickListener(private val fragment: DownloadFragment) : View.OnClickListener {
    override fun onClick(v: View?): Unit {
        val clipboard: ClipboardManager = fragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData? = clipboard.primaryClip
        var pasteText: String = ""
        if (clip != null) {
            // If the item or its text is null, toString() gives the string "null", which fails the
            // URL check below.
            pasteText = clip.getItemAt(0)?.text.toString()
        }
        // An absent clip leaves pasteText empty, so it falls through to the toast.
        if (pasteText.isNotEmpty() && (URLUtil.isHttpUrl(pasteText) || URLUtil.isHttpsUrl(pasteText))) {
            fragment.binding.editText.setText(pasteText)
            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("pasteUrlSuccess", null)
        } else {
            Toast.makeText(
                fragment.requireActivity().applicationContext,
                fragment.getString(R.string.no_found_copied_text_to_paste),
                Toast.LENGTH_SHORT
            ).show()
            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("pasteUrlFail", null)
        }
    }
}
