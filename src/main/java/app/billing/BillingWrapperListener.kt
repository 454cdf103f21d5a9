/*
 * Callbacks through which billing errors and purchase updates reach the app; the purchase list may
 * be null.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

interface BillingWrapperListener {
    fun onBillingError(billingResult: BillingResult)
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}
