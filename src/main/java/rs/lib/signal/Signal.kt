package rs.lib.signal

import rs.lib.mp.event.EventDispatcher

/**
 * The signal name of [EventDispatcher] (Java callers create `new Signal()`); it adds nothing.
 */
open class Signal<T> : EventDispatcher<T>()
