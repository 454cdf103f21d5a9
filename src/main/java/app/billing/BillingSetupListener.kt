/*
 * Connection callback for the billing client: it passes each setup result to the wrapper
 * listener's onBillingError and ignores disconnects.
 */
package app.billing

import com.android.billingclient.api.BillingResult

class BillingSetupListener(
    private val wrapper: BillingClientWrapper
) : com.android.billingclient.api.BillingClientStateListener {
  override fun onBillingServiceDisconnected() {
    // ignored
  }

  override fun onBillingSetupFinished(billingResult: BillingResult) {
    wrapper.billingWrapperListener.onBillingError(billingResult)
  }
}
