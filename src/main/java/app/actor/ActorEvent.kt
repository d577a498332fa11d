package app.actor

import rs.lib.mp.event.Event

/**
 * An event about an actor, such as its exit or its disposal.
 */
class ActorEvent(type: String, @JvmField val actor: Actor) : Event(type)
