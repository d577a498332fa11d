package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

/**
 * A task made of child tasks. doInit() adds the first children; more may be added while the task
 * runs (for example from a child's finish listener). A "parallel" child starts as soon as it is
 * added to a running task; a "successive" child starts once every child added before it has
 * finished. The task is done when all children are done; a child's error finishes it with that
 * error unless the child was added with canFail; a cancelled child cancels it.
 * On user retry, the children that failed are taken out and doRetry() runs; by default it retries
 * them.
 */
public class AsyncTask extends Task {
    public static final String PARALLEL = "parallel";
    public static final String SUCCESSIVE = "successive";

    private static final class Child {
        final Task task;
        final boolean canFail;
        final boolean successive;
        boolean started;

        Child(Task task, boolean canFail, boolean successive) {
            this.task = task;
            this.canFail = canFail;
            this.successive = successive;
        }
    }

    private final List<Child> children = new ArrayList<>();
    private List<Task> failedChildren = new ArrayList<>();
    private boolean initDone;

    public void add(Task task) {
        add(task, false, PARALLEL);
    }

    public void add(Task task, boolean canFail) {
        add(task, canFail, PARALLEL);
    }

    public void add(Task task, boolean canFail, String mode) {
        if (task.parent != null) {
            throw new IllegalStateException("Task already has a parent, task=" + task);
        }
        if (!PARALLEL.equals(mode) && !SUCCESSIVE.equals(mode)) {
            throw new IllegalArgumentException("Unknown mode \"" + mode + "\"");
        }
        task.parent = this;
        children.add(new Child(task, canFail, SUCCESSIVE.equals(mode)));
        if (isRunning()) {
            startReadyChildren();
        }
    }

    public List<Task> getChildren() {
        List<Task> list = new ArrayList<>();
        for (Child c : children) {
            list.add(c.task);
        }
        return list;
    }

    /** Adds the first children; called when the task starts. */
    protected void doInit() {
    }

    @Override
    protected void doStart() {
        initDone = false;
        doInit();
        initDone = true;
        if (isFinished()) {
            return;
        }
        startReadyChildren();
        checkComplete();
    }

    @Override
    void retryRun(boolean forceReload) {
        failedChildren = new ArrayList<>();
        for (Child c : new ArrayList<>(children)) {
            if (c.task.isFinished() && c.task.getError() != null && !c.canFail) {
                children.remove(c);
                c.task.parent = null;
                failedChildren.add(c.task);
            }
        }
        doRetry(forceReload);
        if (isFinished()) {
            return;
        }
        startReadyChildren();
        checkComplete();
    }

    /** By default the children that failed are run again. */
    @Override
    protected void doRetry(boolean forceReload) {
        for (Task task : failedChildren) {
            add(task);
            task.retry(forceReload);
        }
    }

    @Override
    protected void doCancel() {
        for (Child c : new ArrayList<>(children)) {
            if (c.task.isStarted() || !c.task.isFinished()) {
                c.task.cancel();
            }
        }
    }

    private void startReadyChildren() {
        boolean earlierUnfinished = false;
        for (Child c : new ArrayList<>(children)) {
            if (isFinished()) {
                return;
            }
            if (!c.started && (!c.successive || !earlierUnfinished)) {
                c.started = true;
                if (!c.task.isStarted() && !c.task.isFinished()) {
                    c.task.start();
                }
            }
            if (!c.task.isFinished()) {
                earlierUnfinished = true;
            }
        }
    }

    void childFinished(Task task) {
        if (isFinished() || isCancelled() || !isRunning()) {
            return;
        }
        Child child = null;
        for (Child c : children) {
            if (c.task == task) {
                child = c;
            }
        }
        if (child == null) {
            return;
        }
        if (task.isCancelled()) {
            cancel();
            return;
        }
        if (task.getError() != null && !child.canFail) {
            errorFinish(task.getError());
            return;
        }
        startReadyChildren();
        checkComplete();
    }

    private void checkComplete() {
        if (!initDone || isFinished() || !isRunning()) {
            return;
        }
        for (Child c : children) {
            if (!c.task.isFinished()) {
                return;
            }
        }
        done();
    }
}
