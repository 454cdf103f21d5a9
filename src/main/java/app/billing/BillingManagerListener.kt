/*
 * Notified after in-app product details load while the billing client is ready.
 */
package app.billing

interface BillingManagerListener {

  fun onPremiumChanged()
}
