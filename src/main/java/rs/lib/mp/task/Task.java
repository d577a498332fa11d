package rs.lib.mp.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rs.lib.mp.Config;
import rs.lib.mp.RsError;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.thread.ThreadController;

/**
 * A piece of work that is started once and finishes once: successfully ({@link #done()}), with an
 * error ({@link #errorFinish(RsError)}) or cancelled ({@link #cancel()}). Finishing happens on the
 * task's thread, the thread it was created on; a finish asked for from another thread is posted
 * there. On finish, doFinish(), then onFinishCallback, the callback function and the
 * onFinishSignal listeners are called, and last the parent {@link AsyncTask} is told.
 * A task that finished with an error may be run again by {@link #retry(boolean)} (user retry).
 */
public class Task {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "task-worker");
        t.setDaemon(true);
        return t;
    });

    public interface TaskFinishCallback {
        void onFinish(TaskRunnable event);
    }

    /** The listener name some callers use for {@link TaskFinishCallback}. */
    public interface OnFinishListener extends TaskFinishCallback {
    }

    public final EventDispatcher<TaskRunnable> onFinishSignal = new EventDispatcher<>();
    public TaskFinishCallback onFinishCallback;
    private Function1<? super TaskRunnable, Unit> onFinishCallbackFun;

    private final ThreadController threadController;
    private String name;
    private String debugName;
    private String constructionStack;
    private boolean started;
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private RsError error;
    private boolean userCanRetryAfterError;
    AsyncTask parent;

    public Task() {
        threadController = rs.lib.mp.MainThreadKt.currentThreadController();
        if (Config.isDebug) {
            constructionStack = android.util.Log.getStackTraceString(new Throwable("constructed"));
        }
    }

    public void start() {
        if (started) {
            throw new IllegalStateException("Task already started, " + this);
        }
        if (finished) {
            // cancelled before it was started
            return;
        }
        started = true;
        running = true;
        doStart();
    }

    /** Finishes the task successfully. */
    public final void done() {
        if (finished) {
            return;
        }
        if (!threadController.isThread()) {
            threadController.post(() -> {
                done();
                return Unit.INSTANCE;
            });
            return;
        }
        finish();
    }

    public final void errorFinish(RsError e) {
        if (finished) {
            return;
        }
        if (!threadController.isThread()) {
            threadController.post(() -> {
                errorFinish(e);
                return Unit.INSTANCE;
            });
            return;
        }
        error = e;
        finish();
    }

    public void cancel() {
        if (finished || cancelled) {
            return;
        }
        cancelled = true;
        doCancel();
        finish();
    }

    /** Runs a task that finished with an error again; forceReload is passed to doRetry(). */
    public final void retry(boolean forceReload) {
        if (!finished || error == null || cancelled) {
            throw new IllegalStateException("Only a task finished with an error can be retried, " + this);
        }
        error = null;
        finished = false;
        running = true;
        retryRun(forceReload);
    }

    void retryRun(boolean forceReload) {
        doRetry(forceReload);
    }

    private void finish() {
        finished = true;
        running = false;
        TaskRunnable event = new TaskRunnable(this);
        doFinish(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
        if (onFinishCallbackFun != null) {
            onFinishCallbackFun.invoke(event);
        }
        onFinishSignal.dispatch(event);
        if (parent != null) {
            parent.childFinished(this);
        }
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    /** Called on retry; by default the task starts its work again. */
    protected void doRetry(boolean forceReload) {
        doStart();
    }

    protected void doFinish(TaskRunnable e) {
    }

    /** Runs the block on a worker thread. */
    protected static void runInBackground(Runnable block) {
        BACKGROUND.execute(block);
    }

    public void setOnFinishCallbackFun(Function1<? super TaskRunnable, Unit> f) {
        onFinishCallbackFun = f;
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public RsError getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    public String getConstructionStack() {
        return constructionStack;
    }

    public void setConstructionStack(String constructionStack) {
        this.constructionStack = constructionStack;
    }

    public boolean getUserCanRetryAfterError() {
        return userCanRetryAfterError;
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }

    @Override
    public String toString() {
        String n = name != null ? name : getClass().getName();
        return n + (debugName != null ? " (" + debugName + ")" : "")
                + " [started=" + started + ", finished=" + finished + ", cancelled=" + cancelled
                + ", error=" + (error != null ? error.getMessage() : null) + "]";
    }
}
