package mobile.core.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;

import yo.host.HostApp;

/**
 * Base of the app's screens that need the app loaded: doCreate runs once the host is ready (at
 * once when it already is, else when its ready signal comes), and doDestroy runs on destroy only
 * if doCreate ran.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final EventDispatcher<Event> readySignal;
    private final EventListener<Event> onReady = event -> checkReady();
    private Bundle pendingState;
    private boolean waiting;
    private boolean created;

    protected BaseActivity(EventDispatcher<Event> readySignal) {
        this.readySignal = readySignal;
    }

    protected abstract void doCreate(Bundle savedInstanceState);

    protected abstract void doDestroy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pendingState = savedInstanceState;
        HostApp host = HostApp.getInstance();
        if (host.isReady()) {
            checkReady();
            return;
        }
        this.waiting = true;
        this.readySignal.add(this.onReady);
        // The host loads on request and announces it through the ready signal.
        host.requestLoad(this::checkReady);
    }

    private void checkReady() {
        // Both the ready signal and the load callback can call this. doCreate therefore runs at
        // most once, never after destroy, and only while the host is ready.
        if (this.created || isDestroyed() || !HostApp.getInstance().isReady()) {
            return;
        }
        // Stop listening once created so that a later ready signal does nothing here.
        if (this.waiting) {
            this.waiting = false;
            this.readySignal.remove(this.onReady);
        }
        this.created = true;
        // The saved state is handed over once and not kept afterwards.
        Bundle state = this.pendingState;
        this.pendingState = null;
        doCreate(state);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before the host became ready: drop the listener so the signal cannot call into
        // a destroyed activity.
        if (this.waiting) {
            this.waiting = false;
            this.readySignal.remove(this.onReady);
        }
        // doDestroy is paired only with a doCreate that actually ran.
        if (this.created) {
            doDestroy();
        }
        super.onDestroy();
    }
}
