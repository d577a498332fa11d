// Plain stand-in for the store's billing service: it answers unpaid. It supports no
// subscriptions and reports no purchase unless a test's own call says otherwise.
package yo.host.store;

public final class Billing {
    private boolean subscriptionSupported;
    private boolean subscriptionPurchased;

    public boolean isSubscriptionSupported() {
        return this.subscriptionSupported;
    }

    public boolean isSubscriptionPurchased() {
        return this.subscriptionPurchased;
    }

    /** For tests only. */
    public void setSubscriptionSupported(boolean value) {
        this.subscriptionSupported = value;
    }

    /** For tests only; the licence follows after LicenseManager.update(). */
    public void setSubscriptionPurchased(boolean value) {
        this.subscriptionPurchased = value;
    }
}
