package rs.lib.mp.file;

import rs.lib.mp.task.ResultTask;

/**
 * A task doing file work on a worker thread (see {@link ResultTask}).
 */
public abstract class FileTask<T> extends ResultTask<T> {
}
