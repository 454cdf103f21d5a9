/*
 * Turns a billing purchase result into a result dialog. Title, message and success holders start
 * with the error texts and false. The response code may then change them. The handler passes the
 * holders themselves to ShowResultDialogRunnable on the UI thread. Any code without a branch below
 * keeps the error texts and shows them.
 */
package app.splash

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.jvm.internal.Ref
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

class PurchaseResultHandler(
    private val activity: MainActivity
) : Function2<BillingResult, List<Purchase>?, Unit> {

    override fun invoke(result: BillingResult, purchases: List<Purchase>?) {
        val title = Ref.ObjectRef<String>()
        title.element = activity.getString(R.string.buy_premium_error_title)
        val message = Ref.ObjectRef<String>()
        message.element = activity.getString(R.string.buy_premium_error_message)
        val success = Ref.BooleanRef()
        var updateDialog = true
        // Response codes: 0 OK, 7 item already owned, 1 user cancelled.
        when (result.responseCode) {
            0 -> {
                // Code 0 with a null purchase list keeps the error texts, and success stays false.
                if (purchases != null) {
                    success.element = true
                    title.element = activity.getString(R.string.buy_premium_success_title)
                    message.element = activity.getString(R.string.buy_premium_success_message)
                }
            }
            7 -> {
                // This sets the same error title again, so only the message differs from the
                // default.
                title.element = activity.getString(R.string.buy_premium_error_title)
                message.element = activity.getString(R.string.buy_premium_error_already_owned_message)
            }
            1 -> {
                updateDialog = false // user-cancelled purchase — nothing shows
            }
        }
        // Only code 1 skips the dialog.
        if (updateDialog) {
            activity.runOnUiThread(ShowResultDialogRunnable(activity, title, message, success))
        }
        return Unit
    }
}
