/*
 * This click handler has the same condition as ConfirmClickListener. After starting the purchase,
 * it also runs HideProgressRunnable on the UI thread, which hides the content layout and posts
 * EventPremiumBought.
 */
package app.splash

import android.content.DialogInterface
import app.billing.BillingManager
import app.config.AppConfig
import kotlin.jvm.internal.Ref
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

class PremiumPurchaseClickListener(
    val isConfirmedPremium: Ref.BooleanRef,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (isConfirmedPremium.element && BillingManager.isPremium()) {
            AppConfig.PremiumPurchaseController.startPurchase()
            activity.runOnUiThread(HideProgressRunnable(activity))
        }
    }
}
