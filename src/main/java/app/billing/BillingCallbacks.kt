package app.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import g.b.a.a.g_2
import g.b.a.a.i_2

class BillingCallbacks : BillingWrapperListener {

  override fun onBillingError(billingResult: g_2) {
    o.a.a.d.a("Billing onBillingSetupFinished >> " + billingResult.a)
    // 0 is the OK response code
    if (billingResult.a == 0) {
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

  override fun onPurchasesUpdated(billingResult: g_2, list: List<Purchase>?) {
    if (billingResult.a == 0 && list != null) {
      for (purchase in list) {
        // A raw state of 4 marks a pending purchase, every other state counts as purchased
        val isSuccessful = purchase.c.optInt("purchaseState", 1) != 4
        if (isSuccessful) {
          val skuId = purchase.b()
          when {
            skuId == BillingConstants.allTimeInAppSku -> BillingManager.savePurchase(purchase)
            skuId == BillingConstants.yearlyPremiumSubsSku -> BillingManager.savePurchase(purchase)
            skuId == BillingConstants.monthlyPremiumSubsSku -> BillingManager.savePurchase(purchase)
          }
        }
      }
    }
    BillingManager.purchasesUpdatedListener?.invoke(billingResult, list)
  }

  private class SkuDetailsQueryListener(private val skuIds: List<String>) : i_2 {

    override fun a(billingResult: g_2, skuDetailsList: MutableList<SkuDetails>?) {
      BillingManager.cachedSkuDetails = skuDetailsList
      // a() on the billing client tells whether it is ready
      if (BillingManager.billingWrapper.billingClient.a() &&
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

    private class SkuDetailsAppender : i_2 {

      override fun a(billingResult: g_2, list: MutableList<SkuDetails>?) {
        val cachedSkuDetails = BillingManager.cachedSkuDetails ?: return
        cachedSkuDetails.addAll(list ?: return)
      }
    }
  }
}
