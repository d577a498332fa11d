package yo.activity

import android.content.Intent
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.host.HostApp
import yo.lib.gl.stage.landscape.SkyLandscape
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import java.time.Duration

/**
 * Starts the main screen with the plain sky chosen for the home location, and waits on the main
 * looper. A location given the sky is known (its name is its id).
 */
object AppTestKit {
    val host: HostApp get() = RuntimeEnvironment.getApplication() as HostApp

    /**
     * Without an argument, the home location is used; the home id must be set.
     */
    fun chooseSky(locationId: String = host.model.location.homeId!!) {
        host.landscapeManager.selectLandscape(locationId, SkyLandscape.ID)
        // Info is added only when missing, so an existing entry is kept.
        if (LocationInfoCollection.get(locationId) == null) LocationInfoCollection.put(LocationInfo(locationId, locationId, null, 0.0))
    }

    fun start(intent: Intent? = null): MainActivity {
        chooseSky()
        val activity = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
        // Returns only once the controller holds a landscape.
        await { activity.mainFragment.controller.landscape != null }
        return activity
    }

    /** Runs what is due on the main looper (dialog listeners are called through it). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper, moving the clock on 10 ms a step (delayed messages of worker loopers
     * follow that clock), and lets worker threads run, until the condition holds, 10 s at most.
     */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Moves the main clock on 10 ms, so delayed messages become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The limit is real time, checked after every step.
            if (System.currentTimeMillis() > end) fail("condition not met in time")
            Thread.sleep(5)
        }
    }
}
