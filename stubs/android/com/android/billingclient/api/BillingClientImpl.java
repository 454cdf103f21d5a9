// Stand-in for Play Billing (com.android.billingclient:billing 3.x API, not served): the
// BillingClient that BillingClient.Builder builds. It talks to the stand-in store BillingStandIn
// instead of the Play Store; every answer is delivered on the main looper, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class BillingClientImpl extends BillingClient {
    private static final String TAG = "BillingClient";

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    BillingClientImpl(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        if (connected) {
            Log.v(TAG, "Service connection is valid. No need to re-initialize.");
            mainHandler.post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
            return;
        }
        Log.v(TAG, "Starting in-app billing setup (billing stand-in).");
        mainHandler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        String skuType = params.getSkuType();
        if (skuType.isEmpty()) {
            Log.w(TAG, "Please fix the input params. SKU type can't be empty.");
            listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty."), null);
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                if (sku.isEmpty()) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", skuType);
                json.put("title", sku + " (" + context.getPackageName() + ")");
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), details));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return broadcast(disconnected(), null);
        }
        SkuDetails skuDetails = params.getSkuDetails();
        String skuType = skuDetails.getType();
        Log.v(TAG, "Constructing buy intent for " + skuDetails.getSku() + ", item type: " + skuType);
        final BillingResult result;
        final List<Purchase> purchases;
        if (BillingStandIn.owns(skuDetails.getSku())) {
            result = BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (BillingStandIn.takeApproval()) {
            Purchase purchase = BillingStandIn.recordPurchase(context.getPackageName(), skuDetails.getSku(), skuType);
            result = BillingResult.of(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            result = BillingResult.of(BillingResponseCode.BILLING_UNAVAILABLE,
                    "The billing stand-in takes no payment: the purchase is not paid.");
            purchases = null;
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(null);
        }
        if (skuType == null || skuType.isEmpty()) {
            Log.w(TAG, "Please provide a valid SKU type.");
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(BillingStandIn.purchasesOfType(skuType));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        if (!connected) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        String token = params.getPurchaseToken();
        if (token == null || token.isEmpty()) {
            Log.w(TAG, "Please provide a valid purchase token.");
            listener.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token."));
            return;
        }
        final BillingResult result = BillingStandIn.acknowledge(token)
                ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private BillingResult broadcast(final BillingResult result, final List<Purchase> purchases) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return result;
    }
}
