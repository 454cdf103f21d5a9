/*
 * Shared listener for purchase acknowledgements that keeps no state; it only logs each result's
 * response code at debug level and takes no other action.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import app.log.Timber;

public final class SharedInstance implements AcknowledgePurchaseResponseListener {
    public static final SharedInstance instance = new SharedInstance();

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Timber.debug("Billing onAcknowledgePurchaseResponse >> " + billingResult.getResponseCode());
    }
}
