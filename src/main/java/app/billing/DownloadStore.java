/*
 * Receives the billing client's purchase updates and forwards each call, with its result and
 * purchase list unchanged, to whichever listener the held BillingClientWrapper returns at that
 * moment.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class DownloadStore implements PurchasesUpdatedListener {
    public final BillingClientWrapper dao;

    public DownloadStore(BillingClientWrapper billingClientWrapper) {
        this.dao = billingClientWrapper;
    }

    /**
     * The billing client's purchase updates go on to the wrapper's listener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        dao.getBillingWrapperListener().onPurchasesUpdated(billingResult, purchases);
    }
}
