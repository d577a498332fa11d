package yo.app;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import rs.lib.mp.event.EventDispatcher;

/**
 * Starts an activity for a result and hands the result to the onResult listeners. Listeners are
 * added before start() and serve one result: they are removed once it is dispatched.
 */
public final class ActivityResultHelper {
    /**
     * All starts share one code. Only one result is awaited at a time: a second start before a
     * result comes joins the first one's listeners.
     */
    public static final int REQUEST_CODE = 0x7E57;

    /** An activity's result. */
    public static final class Result {
        public final int resultCode;
        public final Intent data;

        public Result(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public final EventDispatcher<Result> onResult = new EventDispatcher<>();
    private boolean pending;

    public void start(Fragment fragment, Intent intent) {
        this.pending = true;
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** True when the result was this helper's (and was dispatched). */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with this code but no start pending is left to the caller.
        if (requestCode != REQUEST_CODE || !this.pending) {
            return false;
        }
        this.pending = false;
        this.onResult.dispatch(new Result(resultCode, data));
        // Listeners serve one result, so they must be added again before the next start.
        this.onResult.removeAll();
        return true;
    }
}
