/*
 * Script tied to one actor, which forwards pointer motion to doMotion; a tap reaches an
 * ActorScript sub-script first, then this script's doTap.
 */
package app.actor

import rs.lib.mp.display.PointerEvent
import rs.lib.script.Script

/**
 * script with actor property
 */
open class ActorScript(@JvmField var actor:Actor):Script() {


    fun motion(e: PointerEvent) {
        doMotion(e)
    }


    /**
     * Called when the actor is tapped
     */
    open fun tap (e:PointerEvent) {
        val script = this.subScript
        if (script is ActorScript) {
            script.tap(e)
        }
        doTap(e)
    }
    protected open fun doTap (e:PointerEvent) {

    }

    open fun doMotion (e:PointerEvent) {

    }

}
