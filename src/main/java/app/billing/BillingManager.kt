/*
 * Holds the app's premium state, persisting it in shared preferences under has_premium,
 * premium_purchase_token and premium_product_id and caching the flag in memory, and starts the
 * purchase flow for the lifetime product. billingWrapper and billingManagerListener must be
 * assigned before any method or billing callback runs, since reading an unassigned lateinit
 * property throws. BillingCallbacks fills cachedSkuDetails and launchBillingFlow reads it.
 * savePurchase and refreshPurchases both write the stored state and reset the in-memory flag, so
 * isPremium reads preferences again.
 */
package app.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import app.log.Timber
import app.media.util.PrefsHolder
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Keeps track of the premium purchase state and drives the Play billing flows.
 */
object BillingManager {

  lateinit var billingWrapper: BillingClientWrapper
  lateinit var billingManagerListener: BillingManagerListener
  var purchasesUpdatedListener: ((billingResult: BillingResult, purchases: List<Purchase>?) -> Unit)? = null
  var cachedSkuDetails: MutableList<SkuDetails>? = null
  /**
   * Null means not yet read; isPremium fills it from preferences, and every write of the stored
   * state clears it.
   */
  private var premiumCache: Boolean? = null

  val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

  /**
   * The product type decides which query in BillingCallbacks loads its details: one in-app id and
   * two subscription ids.
   */
  val premiumProducts = listOf(
    BillingProduct(
      productId = BillingConstants.allTimeInAppSku,
      productType = "inapp",
      consumable = false
    ),
    BillingProduct(
      productId = BillingConstants.yearlyPremiumSubsSku,
      productType = "subs",
      consumable = false
    ),
    BillingProduct(
      productId = BillingConstants.monthlyPremiumSubsSku,
      productType = "subs",
      consumable = false
    )
  )

  /**
   * Starts the purchase flow for the lifetime in-app product once its details are known.
   */
  fun launchBillingFlow(activity: Activity) {
    // Returns silently when details are not loaded yet or lack the lifetime product, so a call
    // made before the in-app query answers does nothing.
    val skuDetails = cachedSkuDetails?.find { it.sku == BillingConstants.allTimeInAppSku } ?: return
    val wrapper = billingWrapper
    val skuDetailsList = ArrayList<SkuDetails>()
    skuDetailsList.add(skuDetails)
    if (skuDetailsList.isEmpty()) {
      throw IllegalArgumentException("SkuDetails must be provided.")
    }
    for (item in skuDetailsList) {
      if (item == null) {
        throw IllegalArgumentException("SKU cannot be null.")
      }
    }
    val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
    // Not ready or refused: the billing client reports the result to its purchases listener.
    wrapper.billingClient.launchBillingFlow(activity, flowParams)
  }

  fun savePurchase(purchase: Purchase) {
    // Cleared before writing; apply updates the in-memory preferences at once, so the next
    // isPremium call reads true.
    premiumCache = null
    val purchaseToken = purchase.purchaseToken
    val productId = purchase.sku
    val editor = PrefsHolder.prefs.edit()
    editor.putBoolean("has_premium", true)
    editor.putString("premium_purchase_token", purchaseToken)
    editor.putString("premium_product_id", productId)
    editor.apply()
  }

  fun isPremium(): Boolean {
    if (premiumCache == null) {
      premiumCache = PrefsHolder.prefs.getBoolean("has_premium", false)
    }
    return premiumCache!!
  }

  /**
   * Re-syncs the stored premium state with the in-app purchases the billing client reports.
   */
  fun refreshPurchases() {
    val billingClient = billingWrapper.billingClient

    // Only in-app purchases are requested here.
    val purchasesResult: Purchase.PurchasesResult = billingClient.queryPurchases("inapp")
    var hasPremium = false
    // A null purchase list exits through the elvis below without touching stored state; an empty
    // list leaves hasPremium false and clears it.
    purchasesResult.purchasesList?.forEach { purchase ->
      val isProductValid = premiumProducts.find { it.productId == purchase.sku } != null
      if (isProductValid) {
        // A raw state of 4 marks a pending purchase, every other state counts as purchased
        val isSuccessful = purchase.purchaseState != Purchase.PurchaseState.PENDING
        if (isSuccessful) {
          val isAcknowledged = purchase.isAcknowledged
          // An unacknowledged purchase is acknowledged only when the client is ready and the token
          // is non-empty, and it still counts as premium below either way.
          if (!isAcknowledged) {
            val wrapper = billingWrapper
            val purchaseToken = purchase.purchaseToken
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
            val acknowledgeClient = wrapper.billingClient
            if (acknowledgeClient.isReady) {
              if (TextUtils.isEmpty(acknowledgeParams.purchaseToken)) {
                Timber.debug("Billing: please provide a valid purchase token.")
              } else {
                acknowledgeClient.acknowledgePurchase(acknowledgeParams, SharedInstance.instance)
              }
            }
          }
          val skuId = purchase.sku
          // Any matching non-pending purchase sets true, and the else branch keeps the earlier
          // value, so a later purchase cannot reset it to false.
          hasPremium = when (skuId) {
            BillingConstants.allTimeInAppSku -> {
              savePurchase(purchase)
              true
            }
            BillingConstants.yearlyPremiumSubsSku -> {
              savePurchase(purchase)
              true
            }
            BillingConstants.monthlyPremiumSubsSku -> {
              savePurchase(purchase)
              true
            }
            else -> hasPremium
          }
        }
      }
    } ?: return
    // Example: a list holding only a pending lifetime purchase leaves hasPremium false, so the
    // stored flag, token and product id are all cleared.
    if (!hasPremium) {
      premiumCache = null
      val editor = PrefsHolder.prefs.edit()
      editor.putBoolean("has_premium", false)
      editor.putString("premium_purchase_token", null)
      editor.putString("premium_product_id", null)
      editor.apply()
    }
  }
}
