package rs.lib.mp.task;

import rs.lib.mp.event.Event;

/**
 * The event a task sends when it finishes (Kotlin code names it {@code TaskEvent}).
 */
public class TaskRunnable extends Event {
    /**
     * The type of every event this class makes; the Event type name is always this value.
     */
    public static final String FINISH = "finish";

    private final Task task;

    /**
     * Holds the task that sent the event, for listeners shared by several tasks.
     */
    public TaskRunnable(Task task) {
        super(FINISH);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
