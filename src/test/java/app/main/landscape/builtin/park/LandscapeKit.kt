/*
 * Builds a GL renderer and a wind context under Robolectric. It then runs the landscape load task
 * by idling the main looper, and sizes, attaches and starts the result. Tests then reach the
 * season book through it and move time forward with idle.
 */
package app.main.landscape.builtin.park

import android.os.Looper
import lib.mp.core.gl.stage.landscape.WindContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.render.gl.GlRenderer
import rs.lib.mp.render.gl.StageView
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeLoadTaskFactory
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook
import java.time.Duration

/** Loads a built-in landscape by id the way the app does and puts it on the stand-in's stage. */
class LandscapeKit(id: String, configure: (WindContext) -> Unit = {}) {
    val renderer = GlRenderer(RuntimeEnvironment.getApplication())
    val context = WindContext(renderer.ticker).also { it.renderer = renderer; configure(it) }
    val landscape: Landscape

    init {
        val task = LandscapeLoadTaskFactory.build(context, id)
        task.start()
        // Idling the main looper for 100 ms lets the load's posted work run. If the task did not
        // succeed, check fails the test with the task's error.
        idle(100)
        check(task.isSuccess) { "load failed: ${task.error}" }
        landscape = task.landscape
        landscape.setViewportSize(960f, 1000f)
        renderer.stage.addChild(landscape)
        context.setPlay(true)
        StageView(RuntimeEnvironment.getApplication(), renderer).start()
    }

    // single() throws unless exactly one SpriteTreeSeasonBook is among the land part's children.
    // It is looked up again on each access.
    val book get() = landscape.view.landPart.children.filterIsInstance<SpriteTreeSeasonBook>().single()

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
