package yo.host.store;

/**
 * Keeps the licence in step with the billing service.
 */
public final class LicenseManager {
    private final Billing billing;
    private final License license;

    public LicenseManager(Billing billing, License license) {
        this.billing = billing;
        this.license = license;
        // Updated right away, so the licence matches billing before anyone reads it.
        update();
    }

    public Billing getBilling() {
        return this.billing;
    }

    /** A purchased subscription makes an active subscription licence; nothing else does. */
    public void update() {
        boolean purchased = this.billing.isSubscriptionPurchased();
        // Both flags come from one value, so a licence is active only as a subscription.
        this.license.set(purchased, purchased);
    }
}
