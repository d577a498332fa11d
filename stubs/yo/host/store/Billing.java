// Plain stand-in for the store's billing service: it answers unpaid. It reports no purchase, and
// supports no subscriptions unless a test's own call says otherwise.
package yo.host.store;

public final class Billing {
    private boolean subscriptionSupported;

    public boolean isSubscriptionSupported() {
        return this.subscriptionSupported;
    }

    public boolean isSubscriptionPurchased() {
        return false;
    }

    /** For tests only. */
    public void setSubscriptionSupported(boolean value) {
        this.subscriptionSupported = value;
    }
}
