package app.billing;

public final class DownloadStore {
    public final BillingClientWrapper dao;

    /**
     * Keeps the wrapper it is given; the final field is never reassigned.
     */
    public DownloadStore(BillingClientWrapper billingClientWrapper) {
        this.dao = billingClientWrapper;
    }
}
