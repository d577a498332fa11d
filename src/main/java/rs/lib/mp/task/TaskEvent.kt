package rs.lib.mp.task

/** A task's finish event, see [TaskRunnable]. */
typealias TaskEvent = TaskRunnable
