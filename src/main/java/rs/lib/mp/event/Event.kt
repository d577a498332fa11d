package rs.lib.mp.event

/**
 * Base of all events sent through an [EventDispatcher]; [type] tells listeners what happened.
 */
open class Event(val type: String) {
    companion object {
        /** Type of events that carry no type of their own. */
        val defaultType: String = "default"
    }

    override fun toString(): String = "${javaClass.simpleName}(type=$type)"
}

/** A plain event; listeners that only need to know that something changed take this type. */
open class BaseEvent @JvmOverloads constructor(type: String = Event.defaultType) : Event(type)

/**
 * An event carrying a value, e.g. the delta of a context change (Kotlin callers name it
 * [DeltaEvent]).
 */
open class ValueEvent(type: String, @JvmField val value: Any?) : BaseEvent(type) {
    constructor(value: Any?) : this(Event.defaultType, value)

    override fun toString(): String = "${javaClass.simpleName}(type=$type, value=$value)"
}

/** A change event; its delta is the [ValueEvent.value]. */
typealias DeltaEvent = ValueEvent
