// Plain stand-in for the owner of the interstitial ad (the ad service is not rebuilt): it never
// has an ad loaded.
package yo.app.view.ads;

public final class InterstitialOwner {
    public boolean isLoaded() {
        return false;
    }
}
