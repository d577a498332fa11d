// Plain stand-in for the owner of the rewarded-video ad (the ad service is not rebuilt): it holds
// no ad and never pays out unless a test's own call grants the reward.
package yo.app.view.ads;

public final class RewardedVideoOwner {
    private boolean rewardGranted;

    public boolean isRewardGranted() {
        return this.rewardGranted;
    }

    /** For tests only. */
    public void setRewardGranted(boolean value) {
        this.rewardGranted = value;
    }
}
