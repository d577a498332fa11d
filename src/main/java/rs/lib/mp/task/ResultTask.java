package rs.lib.mp.task;

import kotlin.Unit;

import rs.lib.mp.Console;
import rs.lib.mp.RsError;

/**
 * A task that runs doRun() on a worker thread and finishes on its own thread afterwards, behind
 * anything doRun() posted there. A throwable from doRun() finishes it with an error.
 */
public abstract class ResultTask<T> extends Task {
    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    protected void doStart() {
        runInBackground(() -> {
            RsError failure = null;
            try {
                doRun();
            } catch (RsError e) {
                failure = e;
            } catch (Throwable t) {
                Console.error("ResultTask.doRun() failed, task=" + this, Console.throwableToString(t));
                failure = new RsError("error", t.getMessage());
                failure.setInternalMessage(t.toString());
            }
            final RsError error = failure;
            getThreadController().post(() -> {
                if (!isFinished()) {
                    if (error != null) {
                        errorFinish(error);
                    } else {
                        done();
                    }
                }
                return Unit.INSTANCE;
            });
        });
    }

    protected abstract void doRun();
}
