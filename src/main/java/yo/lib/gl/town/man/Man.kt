package yo.lib.gl.town.man

import app.actor.Actor
import lib.mp.core.gl.stage.landscape.WindState
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.event.DeltaEvent
import yo.lib.gl.stage.landscape.LandscapeActor
import yo.lib.gl.stage.landscape.LandscapeView

/**
 * A person drawn from a man symbol. On stage it takes the light of its depth, or of the depth of
 * the actor it rides in (a passenger in a carriage), whenever the context's light changes.
 */
open class Man(landscapeView: LandscapeView, dob: DisplayObject) : LandscapeActor(landscapeView, dob) {
    private val onContextChange: (DeltaEvent) -> Unit = {
        val delta = it.value as WindState
        if (delta.all || delta.light) updateLight()
    }

    private fun updateLight() {
        var z = worldZ
        var p = parent
        // Takes the depth of the nearest Actor above it, so a passenger is lit like the carriage
        // it sits in. With no Actor above, its own depth counts.
        while (p != null) {
            if (p is Actor) {
                z = p.worldZ
                break
            }
            p = p.parent
        }
        val ct = content.requestColorTransform()
        context.updateColorTransform(ct, z)
        content.applyColorTransform()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Subscribed only while on stage, and removed in doStageRemoved, so a man off stage is not
        // relit.
        context.onChange.add(onContextChange)
        // Lit at once, not at the next light change.
        updateLight()
    }

    override fun doStageRemoved() {
        context.onChange.remove(onContextChange)
        super.doStageRemoved()
    }
}
