package rs.lib.android.bitmap

/**
 * Keeps the running bitmap loads by key and counts the decoded bitmap data still alive (created,
 * not yet released), so leaks show in the log and in tests.
 */
object BitmapManager {
    // key -> running loads; touched on the main thread only
    private val tasks = HashMap<String, MutableList<BitmapLoadTask>>()
    // decoded data is created on loader threads
    private val lock = Any()
    private var liveCount = 0

    @JvmStatic
    fun isLogEnabled(): Boolean = rs.lib.mp.Config.verbose

    @JvmStatic
    fun getResourceKey(resourceId: Int): String = "resource:$resourceId"

    @JvmStatic
    fun registerTask(task: BitmapLoadTask) {
        // Several loads may run for one key at once; each is kept in that key's list.
        tasks.getOrPut(task.key) { ArrayList() }.add(task)
    }

    @JvmStatic
    fun unregisterTask(task: BitmapLoadTask) {
        val list = tasks[task.key] ?: throw IllegalStateException("task not registered, key=${task.key}")
        // Removing a task that is not registered throws instead of being ignored.
        if (!list.remove(task)) throw IllegalStateException("task not registered, key=${task.key}")
        // Empty lists are dropped so the map holds only keys with running loads.
        if (list.isEmpty()) tasks.remove(task.key)
    }

    /** the loads running for key */
    @JvmStatic
    fun getTasks(key: String): List<BitmapLoadTask> = tasks[key]?.toList() ?: emptyList()

    @JvmStatic
    fun getLiveCount(): Int = synchronized(lock) { liveCount }

    internal fun onCreated(data: BitmapData) {
        // Guarded by the lock because data is created on loader threads while the count is read
        // elsewhere.
        synchronized(lock) { liveCount++ }
    }

    internal fun onReleased(data: BitmapData) {
        synchronized(lock) { liveCount-- }
    }
}
