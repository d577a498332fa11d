/*
 * Runs a task made by a TaskBuilder on another looper thread and finishes with the same outcome on
 * this task's own thread. doStart posts the build and start to the other thread. The inner task's
 * finish posts mirror back here. doCancel forwards cancel to the other thread once the inner task
 * exists.
 */
package rs.lib.mp.task;

import kotlin.Unit;

import rs.lib.mp.thread.ThreadController;

/**
 * Builds a task on another thread, runs it there and finishes like it, on its own thread.
 */
public class ThreadTask extends Task {
    private final ThreadController thread;
    private final TaskBuilder builder;
    /**
     * Written on the other thread and read by doCancel on this one, hence volatile; null until the
     * build has run.
     */
    private volatile Task task;

    public ThreadTask(ThreadController thread, TaskBuilder builder) {
        this.thread = thread;
        this.builder = builder;
    }

    @Override
    protected void doStart() {
        thread.post(() -> {
            Task t = builder.build();
            task = t;
            t.onFinishSignal.add(e -> {
                getThreadController().post(() -> {
                    mirror(t);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
            t.start();
            return Unit.INSTANCE;
        });
    }

    private void mirror(Task t) {
        // Keeps this task from finishing twice when it ended before the inner result arrived.
        if (isFinished()) {
            return;
        }
        if (t.isCancelled()) {
            cancel();
        } else if (t.getError() != null) {
            errorFinish(t.getError());
        } else {
            done();
        }
    }

    @Override
    protected void doCancel() {
        Task t = task;
        if (t != null) {
            thread.post(() -> {
                t.cancel();
                return Unit.INSTANCE;
            });
        }
    }
}
