package rs.lib.actor

import app.actor.Actor
import app.actor.ActorScript

/**
 * Moves its actor across the span [fromX]..[toX] (screen x) at the actor's speed vx (world units
 * per second; its sign gives the way), and finishes once the actor has fully left the span: past
 * toX moving right, before fromX moving left. An actor with vx 0 stays where it is.
 */
class EntryScript(actor: Actor) : ActorScript(actor) {
    var fromX = 0f
    var toX = 0f

    override fun doTick(delta: Long) {
        val vx = actor.vx
        if (vx == 0f) return
        // delta is in ms, so vx * delta / 1000 is the move in world units.
        actor.worldX = actor.worldX + vx * delta / 1000f
        // Half the actor's width as drawn at its depth.
        val halfWidth = actor.width / 2 * actor.zScale
        val x = actor.screenX
        // Uses the trailing edge, so the script finishes only once the whole scaled width is
        // outside the span.
        if (vx > 0 && x - halfWidth >= toX || vx < 0 && x + halfWidth <= fromX) {
            finish()
        }
    }
}
