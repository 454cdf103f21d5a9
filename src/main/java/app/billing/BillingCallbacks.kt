/*
 * Reacts to billing client callbacks. When setup reports OK, it loads product details in two
 * chained queries, in-app first and then subscriptions, into BillingManager's shared cache. It
 * saves successful purchases of the three premium products, then passes every purchase update to
 * the manager's optional listener. The subscription query is sent only from inside the in-app
 * response, so the appender extends a cache that already holds the in-app results.
 */
package app.billing

import app.log.Timber
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class BillingCallbacks : BillingWrapperListener {

  override fun onBillingError(billingResult: BillingResult) {
    Timber.debug("Billing onBillingSetupFinished >> " + billingResult.responseCode)
    // 0 is the OK response code
    if (billingResult.responseCode == 0) {
      // Product ids are split by type from BillingManager.premiumProducts: the lifetime id goes to
      // the in-app query, and the yearly and monthly ids ride in the listener for the later
      // subscription query.
      val inAppSkus = BillingManager.premiumProducts.filter { it.productType == "inapp" }
        .map { it.productId }
      val subSkus = BillingManager.premiumProducts.filter { it.productType == "subs" }
        .map { it.productId }
      BillingManager.billingWrapper.querySkuDetails(
        productType = "inapp",
        productIdList = inAppSkus,
        queryResponseListener = SkuDetailsQueryListener(subSkus)
      )
    }
  }

  override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
    if (billingResult.responseCode == 0 && list != null) {
      for (purchase in list) {
        // A raw state of 4 marks a pending purchase, every other state counts as purchased
        val isSuccessful = purchase.purchaseState != Purchase.PurchaseState.PENDING
        if (isSuccessful) {
          val skuId = purchase.sku
          when {
            skuId == BillingConstants.allTimeInAppSku -> BillingManager.savePurchase(purchase)
            skuId == BillingConstants.yearlyPremiumSubsSku -> BillingManager.savePurchase(purchase)
            skuId == BillingConstants.monthlyPremiumSubsSku -> BillingManager.savePurchase(purchase)
          }
        }
      }
    }
    // Forwarded on every call, after any saves above, even for an error code or a null list.
    BillingManager.purchasesUpdatedListener?.invoke(billingResult, list)
  }

  private class SkuDetailsQueryListener(private val skuIds: List<String>) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
      // Replaces the cache with the in-app results, which may be null, before the subscription
      // results are appended.
      BillingManager.cachedSkuDetails = skuDetailsList
      // isReady on the billing client tells whether it is ready
      if (BillingManager.billingWrapper.billingClient.isReady &&
        (skuDetailsList?.size ?: 0) > 0
      ) {
        BillingManager.billingManagerListener.onPremiumChanged()
      }
      BillingManager.billingWrapper.querySkuDetails(
        productType = "subs",
        productIdList = skuIds,
        queryResponseListener = BillingCallbacks.SkuDetailsQueryListener.SkuDetailsAppender()
      )
    }

    private class SkuDetailsAppender : SkuDetailsResponseListener {

      override fun onSkuDetailsResponse(billingResult: BillingResult, list: MutableList<SkuDetails>?) {
        // If the in-app response left the cache null, or the subscription list is null, the
        // subscription details are dropped.
        val cachedSkuDetails = BillingManager.cachedSkuDetails ?: return
        cachedSkuDetails.addAll(list ?: return)
      }
    }
  }
}
