package rs.lib.mp.task;

/** Makes a task; used where the task must be made on another thread. */
public interface TaskBuilder {
    /**
     * ThreadTask calls this on its target thread, so whatever it creates is made there.
     */
    Task build();
}
