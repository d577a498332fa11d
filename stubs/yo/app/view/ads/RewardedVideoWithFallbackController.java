// Plain stand-in for the controller that shows a rewarded video, falling back to an interstitial
// ad: no ad is shown; show() finishes at once, with success only when the video owner was told by
// a test's own call to grant the reward. dispose() drops the listeners.
package yo.app.view.ads;

import android.app.Activity;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public final class RewardedVideoWithFallbackController {
    public static final class FinishEvent extends Event {
        public final boolean success;

        public FinishEvent(boolean success) {
            super("finish");
            this.success = success;
        }
    }

    public final EventDispatcher<FinishEvent> onFinish = new EventDispatcher<>();
    private final RewardedVideoOwner rewardedVideoOwner;
    private boolean disposed;

    public RewardedVideoWithFallbackController(Activity activity, RewardedVideoOwner rewardedVideoOwner, InterstitialOwner interstitialOwner) {
        this.rewardedVideoOwner = rewardedVideoOwner;
    }

    public void show() {
        if (this.disposed) {
            throw new IllegalStateException("disposed");
        }
        this.onFinish.dispatch(new FinishEvent(this.rewardedVideoOwner.isRewardGranted()));
    }

    public void dispose() {
        this.disposed = true;
        this.onFinish.removeAll();
    }
}
