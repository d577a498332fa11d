package rs.lib.mp.event

/**
 * Receives what an [EventDispatcher] or a [MutableLiveValue] sends.
 */
interface EventListener<T> {
    fun onEvent(value: T?)
}
