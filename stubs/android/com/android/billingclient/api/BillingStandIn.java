// Part of the stand-in for Play Billing (com.android.billingclient:billing 3.x API, not served),
// no class of the real library: the stand-in's store, the account's purchases for this process.
// Every purchase flow ends unpaid (BILLING_UNAVAILABLE) unless a test has called
// approveNextPurchase(), which lets exactly the next flow report a purchase. No start, setting or
// date approves a purchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingStandIn {
    private static final List<Purchase> PURCHASES = new ArrayList<>();
    private static final List<String> TYPES = new ArrayList<>();
    private static boolean approveNext;

    private BillingStandIn() {
    }

    /** Test hook: the next launchBillingFlow of an item not yet owned reports it purchased. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    /** Test hook: the purchases the account holds, oldest first. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(PURCHASES);
    }

    /** Test hook: forgets every purchase and a pending approval. */
    public static synchronized void reset() {
        PURCHASES.clear();
        TYPES.clear();
        approveNext = false;
    }

    static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }

    static synchronized boolean owns(String sku) {
        for (Purchase purchase : PURCHASES) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized Purchase recordPurchase(String packageName, String sku, String skuType) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + (PURCHASES.size() + 1));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            PURCHASES.add(purchase);
            TYPES.add(skuType);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized List<Purchase> purchasesOfType(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < PURCHASES.size(); i++) {
            if (TYPES.get(i).equals(skuType)) {
                purchases.add(PURCHASES.get(i));
            }
        }
        return purchases;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (int i = 0; i < PURCHASES.size(); i++) {
            Purchase purchase = PURCHASES.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    PURCHASES.set(i, new Purchase(json.toString(), purchase.getSignature()));
                    return true;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }
}
