package yo.lib.gl.stage.landscape

import android.os.Looper
import lib.mp.core.gl.stage.landscape.WindContext
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.render.gl.GlRenderer
import rs.lib.mp.task.Task
import java.time.Duration

/** A wind context on the renderer stand-in, and waiting for tasks run on the main looper. */
class LandscapeTestKit {
    val app = RuntimeEnvironment.getApplication()
    val renderer = GlRenderer(app)
    val context = WindContext(renderer.ticker).also { it.renderer = renderer }

    /**
     * Advances the shadow main looper's clock by ms and runs whatever becomes due.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the task (unless started) and runs the main looper until it finishes. */
    fun run(task: Task): Task {
        if (!task.isStarted) task.start()
        // Wall-clock limit of 10 s, so a task that never finishes fails the test instead of
        // hanging it.
        val end = System.currentTimeMillis() + 10_000
        while (!task.isFinished) {
            // Runs posted main-looper work; the sleep lets work on other threads move on.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("task did not finish: $task")
            Thread.sleep(5)
        }
        return task
    }
}
