package rs.lib.mp.task;

import rs.lib.mp.RsError;

/**
 * A task whose work is one call of doRun() on the task's thread; it is done when doRun() returns,
 * unless doRun() finished it already (e.g. with errorFinish()).
 */
public abstract class ItemTask extends Task {
    @Override
    protected void doStart() {
        try {
            doRun();
        } catch (RsError e) {
            errorFinish(e);
            return;
        }
        if (!isFinished()) {
            done();
        }
    }

    protected abstract void doRun();
}
