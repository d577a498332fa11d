package kit.base.task;

import rs.lib.mp.task.ResultTask;

/**
 * A task loading data on a worker thread (see {@link ResultTask}).
 */
public abstract class LoadTask<T> extends ResultTask<T> {
}
