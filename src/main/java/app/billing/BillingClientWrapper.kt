package app.billing

import android.text.TextUtils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import java.util.ArrayList

class BillingClientWrapper(
    val billingWrapperListener: BillingWrapperListener
) {
  /**
   * Must be assigned before querySkuDetails, or the access throws
   * UninitializedPropertyAccessException.
   */
  lateinit var billingClient: BillingClient

  fun querySkuDetails(
      productType: String, productIdList: List<String>, queryResponseListener: SkuDetailsResponseListener) {
    // Iterates a copy, so later changes to the caller's list don't affect this request.
    val skuNamesList = ArrayList(productIdList)
    // Not ready: the listener gets a result at once with null details.
    // An empty SKU type or an empty name is refused by the billing client.
    val params = SkuDetailsParams.newBuilder().setType(productType).setSkusList(skuNamesList).build()
    billingClient.querySkuDetailsAsync(params, queryResponseListener)
  }
}
