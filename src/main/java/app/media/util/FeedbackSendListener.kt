/*
 * Turns the feedback dialog's answer into an email. On the positive button it adds device, locale,
 * OS and package details to the typed text and opens a mail app addressed to the configured
 * contact. Other buttons only log a cancel event, and the keyboard is hidden in every case.
 */
package app.media.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.widget.AppCompatEditText
import app.config.AppConfig
import app.media.util.FirebaseAnalyticsLogger.logEvent
import app.ui.util.hideKeyboard
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import app.log.Timber
import java.util.Locale

class FeedbackSendListener(
    private val inputView: AppCompatEditText,
    private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            var message = "${inputView.text}\n\n\n"
            // If a later step fails, the message keeps whatever was added before it.
            try {
                message += "===============================\n"
                // A failed model lookup is ignored so the rest of the footer is still added.
                try {
                    message += Build.MODEL
                } catch (e: Exception) {
                }
                message += "/${Locale.getDefault().language} / ${Locale.getDefault().displayLanguage}"
                message += "/${Build.VERSION.SDK_INT} / ${Build.VERSION.RELEASE}"
                message += "/2.011 / 17"
                message += "/${activity.packageName}"
            }catch(e:Exception){
                Timber.error(e)
            }

            val subject = "FEEDBACK - ${activity.getString(R.string.app_name)}"

            // ACTION_SENDTO with a mailto: URI is answered only by email apps.
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(AppConfig.contactEmail))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, message)
            }
            // With no matching app nothing starts, but the send event is still logged.
            if (emailIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(emailIntent)
            }

            logEvent("clickSendFeedbackForm")
        }else{
            logEvent("clickCancelFeedbackForm")
        }
        hideKeyboard(activity, inputView)

    }
}
