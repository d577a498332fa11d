package yo.host.store;

/**
 * The user's licence as the billing service last reported it.
 */
public final class License {
    private boolean subscription;
    private boolean active;

    public boolean isSubscription() {
        return this.subscription;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Package-private: only the store package changes the licence. Both flags are false until the
     * first call.
     */
    void set(boolean subscription, boolean active) {
        this.subscription = subscription;
        this.active = active;
    }
}
