package app.billing

import android.text.TextUtils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.internal.play_billing.zza

import g.b.a.a.m_2
import g.b.a.a.r
import g.b.a.a.t
import g.b.a.a.w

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
      skuType: String, skuNames: List<String>, listener: SkuDetailsResponseListener) {
    // Iterates a copy, so later changes to the caller's list don't affect this request.
    val skuNamesList = ArrayList(skuNames)
    // Any other BillingClient implementation makes this cast throw ClassCastException.
    val client = billingClient as BillingClientImpl
    // Not ready: the listener gets a result at once with null details.
    if (!client.isReady()) {
      listener.onSkuDetailsResponse(r.l, null)
      return
    }
    if (TextUtils.isEmpty(skuType)) {
      zza.zzb("BillingClient", "Please fix the input params. SKU type can't be empty.")
      listener.onSkuDetailsResponse(r.f, null)
      return
    }
    val skuList: MutableList<t> = java.util.ArrayList<t>()
    for (str in skuNamesList) {
      if (TextUtils.isEmpty(str)) {
        // An empty name throws instead of being reported through the listener.
        throw java.lang.IllegalArgumentException("SKU must be set.")
      } else {
        skuList.add(t(str))
      }
    }
    // A null future means the request could not be started.
    if (client.e(m_2(client, skuType, skuList, listener), 30000L, w(listener)) == null) {
      listener.onSkuDetailsResponse(client.b(), null)
    }
  }
}
