/*
 * Checks ParticleManager on containers named PARTICLE_CONTAINER_NAME. Such containers are tinted
 * by their pseudoZ depth and by the sun's elevation while the manager lives. Once more than
 * maxParticleCount particles are added, the oldest one fades out over ticker frames and is then
 * removed along with any container it leaves empty. The helpers put containers on a bare land
 * container and particles inside them.
 */
package yo.lib.gl.stage.landscape

import app.main.landscape.builtin.park.LandscapeKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer

@RunWith(RobolectricTestRunner::class)
class ParticleManagerTest {
    private val kit = LandscapeTestKit()
    /**
     * This sky view only hosts the manager in the fade test; it is built once per test instance
     * from the kit's context.
     */
    private val view = SkyLandscape(kit.context).view
    private val land = DisplayObjectContainer()

    private fun container(z: Float) = DisplayObjectContainer().also {
        it.name = ParticleManager.PARTICLE_CONTAINER_NAME
        it.pseudoZ = z
        land.addChild(it)
    }

    private fun particle(parent: DisplayObjectContainer) = DisplayObject().also { parent.addChild(it) }

    @Test
    fun containersAreLitByDepthAndFollowTheLight() {
        // a park view: the landscape sets no projector, the view's own serves
        val park = LandscapeKit("builtin.park")
        // The park landscape supplies a real view with a light source, so the sun elevation set
        // below changes the tint.
        val manager = ParticleManager(park.landscape.view)
        val near = container(0f)
        val far = container(2000f)
        manager.add(particle(near))
        manager.add(particle(far))
        // Index 0 of the colour transform is compared across cases: a lower value means a dimmer
        // result, for the farther container (2000 versus 0) or for night.
        val dayNear = near.colorTransform[0]
        assertTrue("far is hazier", far.colorTransform[0] < dayNear)

        park.context.setSunElevation(-20f)
        assertTrue("darker at night", near.colorTransform[0] < dayNear)

        // After dispose the manager stops following the sun, so raising it to 30 leaves the night
        // tint in place.
        manager.dispose()
        park.context.setSunElevation(30f)
        assertTrue("no longer lit", near.colorTransform[0] < dayNear)
    }

    @Test
    fun oldestFadesPastTheLimitAndEmptyContainersGo() {
        val manager = ParticleManager(view)
        manager.maxParticleCount = 2
        val lone = container(100f)
        val shared = container(100f)
        val first = particle(lone)
        manager.add(first)
        manager.add(particle(shared))
        // The third add pushes the count to 3, above the limit of 2, so the oldest particle,
        // first, starts fading; its alpha is still 1 until the ticker runs.
        manager.add(particle(shared))
        assertEquals(1f, first.alpha)

        val ticker = kit.renderer.ticker
        ticker.tick(1000)
        // The fade starts on the tick at 1000; 600 ms later the expected alpha is 1 − 0.6 = 0.4,
        // and by 2200 (1200 ms) it is clamped to 0 and the particle is detached.
        ticker.tick(1600)
        assertEquals(0.4f, first.alpha, 0.001f)
        assertSame(lone, first.parent)
        ticker.tick(2200)
        assertEquals(0f, first.alpha)
        assertNull(first.parent)
        assertNull("empty particle container removed", lone.parent)
        assertSame(land, shared.parent)
        // With no fade running, the manager must have removed its tick listener.
        assertFalse(ticker.onTick.hasListeners())

        // clean empties the remaining containers of their particles.
        manager.clean()
        assertEquals(0, shared.children.size)
        manager.dispose()
    }
}
