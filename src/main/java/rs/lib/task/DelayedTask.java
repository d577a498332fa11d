/*
 * Waits delayMs on this task's thread controller, then starts the wrapped task and ends with its
 * result: cancelled, error or done. posted holds the pending delayed runnable so doCancel can
 * remove it before it fires. Retry goes straight to the wrapped task.
 */
package rs.lib.task;

import kotlin.Unit;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskRunnable;

/**
 * Starts a task after a delay and finishes like it.
 */
public class DelayedTask extends Task {
    private final long delayMs;
    private final Task task;
    private Runnable posted;

    public DelayedTask(long delayMs, Task task) {
        this.delayMs = delayMs;
        this.task = task;
    }

    @Override
    protected void doStart() {
        posted = getThreadController().postDelayed(delayMs, () -> {
            // Cleared first so a later cancel does not try to remove a runnable that has already
            // run.
            posted = null;
            startTask();
            return Unit.INSTANCE;
        });
    }

    private void startTask() {
        task.onFinishSignal.add(new EventListener<TaskRunnable>() {
            @Override
            public void onEvent(TaskRunnable event) {
                if (isFinished()) {
                    return;
                }
                if (task.isCancelled()) {
                    cancel();
                } else if (task.getError() != null) {
                    errorFinish(task.getError());
                } else {
                    done();
                }
            }
        });
        task.start();
    }

    @Override
    protected void doRetry(boolean forceReload) {
        task.retry(forceReload);
    }

    @Override
    protected void doCancel() {
        if (posted != null) {
            getThreadController().cancelPosted(posted);
            posted = null;
        }
        // Runs whether or not the delay had fired, so the wrapped task gets the cancel either way.
        task.cancel();
    }
}
