package rs.lib.mp.event

/**
 * Keeps listeners, given as [EventListener]s or as Kotlin functions, and calls them in the order
 * they were added when something is dispatched. A listener is removed by passing the same object
 * again (bound function references made twice compare equal). Listeners may add or remove
 * listeners while a dispatch runs: one removed during a dispatch is not called afterwards, one
 * added during a dispatch is first called on the next dispatch.
 */
open class EventDispatcher<T> {
    private val listeners = ArrayList<Any>()

    fun add(listener: EventListener<in T>) {
        addEntry(listener)
    }

    fun add(listener: (T) -> Unit) {
        addEntry(listener)
    }

    fun remove(listener: EventListener<in T>) {
        removeEntry(listener)
    }

    fun remove(listener: (T) -> Unit) {
        removeEntry(listener)
    }

    fun removeAll() {
        synchronized(listeners) { listeners.clear() }
    }

    fun hasListeners(): Boolean = synchronized(listeners) { listeners.isNotEmpty() }

    private fun addEntry(listener: Any) {
        synchronized(listeners) {
            // the same listener is kept once, so a double add does not mean a double call
            if (!listeners.contains(listener)) listeners.add(listener)
        }
    }

    private fun removeEntry(listener: Any) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: T? = null) {
        val snapshot = synchronized(listeners) { listeners.toTypedArray() }
        for (listener in snapshot) {
            val stillThere = synchronized(listeners) { listeners.contains(listener) }
            if (!stillThere) continue
            if (listener is EventListener<*>) {
                (listener as EventListener<T>).onEvent(value)
            } else {
                (listener as (T) -> Unit).invoke(value as T)
            }
        }
    }
}
