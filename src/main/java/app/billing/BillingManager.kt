package app.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import app.media.util.PrefsHolder
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.internal.play_billing.zza
import g.b.a.a.a0
import g.b.a.a.d0
import g.b.a.a.d_2
import g.b.a.a.e0
import g.b.a.a.f_2
import g.b.a.a.g_2
import g.b.a.a.j_2
import g.b.a.a.k_2
import g.b.a.a.r
import g.b.a.a.z
import k.a.g0
import k.a.y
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
  var purchasesUpdatedListener: ((billingResult: g_2, purchases: List<Purchase>?) -> Unit)? = null
  var cachedSkuDetails: MutableList<SkuDetails>? = null
  private var premiumCache: Boolean? = null

  val scope: y = h.c.y.a.a(g0.c)

  val premiumProducts = listOf(
    BillingProduct(
      productId = BillingConstants.allTimeInAppSku,
      productType = "inapp",
      isReusable = false
    ),
    BillingProduct(
      productId = BillingConstants.yearlyPremiumSubsSku,
      productType = "subs",
      isReusable = false
    ),
    BillingProduct(
      productId = BillingConstants.monthlyPremiumSubsSku,
      productType = "subs",
      isReusable = false
    )
  )

  /**
   * Starts the purchase flow for the lifetime in-app product once its details are known.
   */
  fun launchBillingFlow(activity: Activity) {
    val skuDetails = cachedSkuDetails?.find { it.a() == BillingConstants.allTimeInAppSku } ?: return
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
    if (skuDetailsList.size > 1) {
      val first = skuDetailsList[0]
      val firstType = first.b()
      for (item in skuDetailsList) {
        if (firstType != "play_pass_subs" && item.b() != "play_pass_subs" && firstType != item.b()) {
          throw IllegalArgumentException("SKUs should have the same type.")
        }
      }
      val firstPackageName = first.c()
      for (item in skuDetailsList) {
        if (firstType != "play_pass_subs" && item.b() != "play_pass_subs" && firstPackageName != item.c()) {
          throw IllegalArgumentException("All SKUs must have the same package name.")
        }
      }
    }
    val flowParams = f_2()
    flowParams.a = skuDetailsList[0].c().isNotEmpty()
    flowParams.b = null
    flowParams.e = null
    flowParams.c = null
    flowParams.d = null
    flowParams.f = 0
    flowParams.g = skuDetailsList
    flowParams.h = false

    val billingClient = wrapper.billingClient as d_2
    if (!billingClient.a()) {
      billingClient.d(r.l)
      return
    }
    val itemList = ArrayList<SkuDetails>()
    itemList.addAll(flowParams.g)
    val firstDetails = itemList[0]
    val skuType = firstDetails.b()
    if (skuType == "subs" && !billingClient.h) {
      zza.zzb("BillingClient", "Current client doesn't support subscriptions.")
      billingClient.d(r.n)
    } else if (flowParams.c != null && !billingClient.i) {
      zza.zzb("BillingClient", "Current client doesn't support subscriptions update.")
      billingClient.d(r.o)
    } else if ((flowParams.h || flowParams.b != null || flowParams.e != null || flowParams.f != 0 || flowParams.a) &&
      !billingClient.k
    ) {
      zza.zzb("BillingClient", "Current client doesn't support extra params for buy intent.")
      billingClient.d(r.g)
    } else if (itemList.size > 1 && !billingClient.p) {
      zza.zzb("BillingClient", "Current client doesn't support multi-item purchases.")
      billingClient.d(r.p)
    } else {
      var skuList = ""
      for (i in itemList.indices) {
        skuList += itemList[i]
        if (i < itemList.size - 1) {
          skuList += ", "
        }
      }
      zza.zza("BillingClient", "Constructing buy intent for $skuList, item type: $skuType")
      val future = if (billingClient.k) {
        val bundle = zza.zzg(flowParams, billingClient.l, billingClient.q, billingClient.b)
        val skuDetailsTokens = ArrayList<String>()
        val offerIdTokens = ArrayList<String>()
        val offerIds = ArrayList<String>()
        val offerTypes = ArrayList<Int>()
        var hasOfferIdTokens = false
        var hasOfferIds = false
        var hasOfferTypes = false
        for (item in itemList) {
          if (item.b.optString("skuDetailsToken").isNotEmpty()) {
            skuDetailsTokens.add(item.b.optString("skuDetailsToken"))
          }
          var offerIdToken = ""
          try {
            offerIdToken = JSONObject(item.a).optString("offer_id_token")
          } catch (e: JSONException) {
            // The offer id token stays empty when the original JSON can't be parsed
          }
          val offerId = item.b.optString("offer_id")
          val offerType = item.b.optInt("offer_type")
          offerIdTokens.add(offerIdToken)
          hasOfferIdTokens = hasOfferIdTokens or !TextUtils.isEmpty(offerIdToken)
          offerIds.add(offerId)
          hasOfferIds = hasOfferIds or !TextUtils.isEmpty(offerId)
          offerTypes.add(offerType)
          hasOfferTypes = hasOfferTypes or (offerType != 0)
        }
        if (skuDetailsTokens.isNotEmpty()) {
          bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
        }
        if (hasOfferIdTokens) {
          if (!billingClient.n) {
            billingClient.d(r.h)
            return
          }
          bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
        }
        if (hasOfferIds) {
          bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
        }
        if (hasOfferTypes) {
          bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
        }
        var hasSkuPackageName = false
        if (!TextUtils.isEmpty(firstDetails.c())) {
          bundle.putString("skuPackageName", firstDetails.c())
          hasSkuPackageName = true
        }
        if (!TextUtils.isEmpty(null)) {
          bundle.putString("accountName", null)
        }
        if (itemList.size > 1) {
          val additionalSkus = ArrayList<String>(itemList.size - 1)
          val additionalSkuTypes = ArrayList<String>(itemList.size - 1)
          for (i in 1 until itemList.size) {
            additionalSkus.add(itemList[i].a())
            additionalSkuTypes.add(itemList[i].b())
          }
          bundle.putStringArrayList("additionalSkus", additionalSkus)
          bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
        }
        if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
          val proxyPackage = activity.intent.getStringExtra("PROXY_PACKAGE")
          bundle.putString("proxyPackage", proxyPackage)
          try {
            bundle.putString(
              "proxyPackageVersion",
              billingClient.e.packageManager.getPackageInfo(proxyPackage, 0).versionName
            )
          } catch (e: PackageManager.NameNotFoundException) {
            bundle.putString("proxyPackageVersion", "package not found")
          }
        }
        val requestVersion = if (billingClient.o && hasSkuPackageName) {
          15
        } else if (billingClient.l) {
          9
        } else if (flowParams.h) {
          7
        } else {
          6
        }
        billingClient.e(d0(billingClient, requestVersion, firstDetails, skuType, flowParams, bundle), 5000L, null)
      } else if (flowParams.c != null) {
        billingClient.e(e0(billingClient, flowParams, firstDetails), 5000L, null)
      } else {
        billingClient.e(j_2(billingClient, firstDetails, skuType), 5000L, null)
      }
      try {
        val bundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
        val responseCode = zza.zzd(bundle, "BillingClient")
        zza.zze(bundle, "BillingClient")
        if (responseCode != 0) {
          zza.zzb("BillingClient", "Unable to buy item, Error response code: $responseCode")
          val result = g_2()
          result.a = responseCode
          billingClient.d(result)
          return
        }
        val intent = Intent(activity, ProxyBillingActivity::class.java)
        intent.putExtra("BUY_INTENT", bundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
        activity.startActivity(intent)
      } catch (e: TimeoutException) {
        zza.zzb("BillingClient", "Time out while launching billing flow: ; for sku: $skuList; try to reconnect")
        billingClient.d(r.m)
      } catch (e: CancellationException) {
        zza.zzb("BillingClient", "Time out while launching billing flow: ; for sku: $skuList; try to reconnect")
        billingClient.d(r.m)
      } catch (e: Exception) {
        zza.zzb("BillingClient", "Exception while launching billing flow: ; for sku: $skuList; try to reconnect")
        billingClient.d(r.l)
      }
    }
  }

  fun savePurchase(purchase: Purchase) {
    premiumCache = null
    val purchaseToken = purchase.a()
    val productId = purchase.b()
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
    val billingClient = billingWrapper.billingClient as d_2

    val purchasesResult: Purchase.a
    if (!billingClient.a()) {
      purchasesResult = Purchase.a(r.l, null)
    } else if (TextUtils.isEmpty("inapp")) {
      zza.zzb("BillingClient", "Please provide a valid SKU type.")
      purchasesResult = Purchase.a(r.f, null)
    } else {
      val future = billingClient.e(k_2(billingClient, "inapp"), 5000L, null)
      purchasesResult = try {
        future[5000, TimeUnit.MILLISECONDS] as Purchase.a
      } catch (e: TimeoutException) {
        Purchase.a(r.m, null)
      } catch (e: CancellationException) {
        Purchase.a(r.m, null)
      } catch (e: Exception) {
        Purchase.a(r.j, null)
      }
    }
    var hasPremium = false
    purchasesResult.a?.forEach { purchase ->
      val isProductValid = premiumProducts.find { it.productId == purchase.b() } != null
      if (isProductValid) {
        // A raw state of 4 marks a pending purchase, every other state counts as purchased
        val isSuccessful = purchase.c.optInt("purchaseState", 1) != 4
        if (isSuccessful) {
          val isAcknowledged = purchase.c.optBoolean("acknowledged", true)
          if (!isAcknowledged) {
            val wrapper = billingWrapper
            val purchaseToken = purchase.a()!!
            val acknowledgeParams = g.b.a.a.a()
            acknowledgeParams.a = purchaseToken
            val acknowledgeClient = wrapper.billingClient as d_2
            if (acknowledgeClient.a()) {
              if (TextUtils.isEmpty(acknowledgeParams.a)) {
                zza.zzb("BillingClient", "Please provide a valid purchase token.")
              } else if (acknowledgeClient.l) {
                val acknowledgeFuture = acknowledgeClient.e(
                  z(acknowledgeClient, acknowledgeParams, AcknowledgeResponseListener),
                  30000L,
                  a0(AcknowledgeResponseListener)
                )
                if (acknowledgeFuture == null) {
                  acknowledgeClient.b()
                }
              }
            }
          }
          val skuId = purchase.b()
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
