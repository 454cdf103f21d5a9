/*
 * A dialog click handler that ignores which button was pressed and starts the premium purchase
 * only when the shared isConfirmedPremium flag and BillingManager.isPremium() are both true.
 */
package app.splash

import android.content.DialogInterface
import app.billing.BillingManager
import app.config.AppConfig
import kotlin.jvm.internal.Ref

class ConfirmClickListener(val isConfirmedPremium: Ref.BooleanRef) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        if (isConfirmedPremium.element && BillingManager.isPremium()) {
            AppConfig.PremiumPurchaseController.startPurchase()
        }
    }
}
