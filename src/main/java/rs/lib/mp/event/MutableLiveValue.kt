package rs.lib.mp.event

/**
 * A value that tells its listeners each time it is set; listeners get the new value.
 */
class MutableLiveValue<T>(initialValue: T) {
    private val onChange = EventDispatcher<T>()

    var value: T = initialValue
        set(value) {
            field = value
            onChange.dispatch(value)
        }

    fun addListener(listener: EventListener<in T>) {
        onChange.add(listener)
    }

    fun removeListener(listener: EventListener<in T>) {
        onChange.remove(listener)
    }

    fun removeAllListeners() {
        onChange.removeAll()
    }
}
