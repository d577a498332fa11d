/*
 * Checks SkyLandscape. Its info carries the fixed ID and the name Sky. Its sky model is measured
 * in units of dpi / 160 × 1.2 pixels, and its height is cut at the manifest's horizonLevel.
 * LandscapeStubOfSky follows the sun from day colour to night colour only while it is on the
 * stage.
 */
package yo.lib.gl.stage.landscape

import app.core.lib.view.stage.sky.model.SkyModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkyLandscapeTest {
    private val kit = LandscapeTestKit()

    @Test
    fun skyModelIsSizedToTheViewportAndTheHorizon() {
        val landscape = SkyLandscape(kit.context)
        assertEquals(SkyLandscape.ID, landscape.info.id)
        assertEquals("Sky", landscape.info.manifest.name)
        val view = landscape.view
        assertTrue(view is SkyLandscapeView)

        kit.renderer.stage.addChild(landscape)
        landscape.setViewportSize(1080f, 1920f)
        val model = view.skyModel
        val unit = model.unitSize
        // At 160 dpi the unit is 1.2, so a 1080 × 1920 viewport gives a model of 900 × 1600 units.
        assertEquals(rs.lib.mp.Platform.getDpi() / 160f * 1.2f, unit, 1e-4f)
        assertEquals(1080f / unit, model.width, 0.01f)
        assertEquals(1920f / unit, model.height, 0.01f)
        assertEquals(model.width, model.horizontalSize, 0f)

        // Once horizonLevel 600 is set, the model height is taken from the horizon rather than the
        // 1900-pixel viewport height: 600 / unit.
        view.info.manifest.horizonLevel = 600
        landscape.setViewportSize(1080f, 1900f)
        assertEquals(600f / unit, model.height, 0.01f)
        assertEquals(1f, view.findShinerOcclusion(10f, 10f, 5f), 0f)
    }

    @Test
    fun stubOfSkyFollowsTheNight() {
        val landscape = SkyLandscape(kit.context)
        kit.renderer.stage.addChild(landscape)
        val stub = LandscapeStubOfSky(landscape.view)
        kit.renderer.stage.addChild(stub)
        assertEquals(SkyModel.DAY_COLOR, stub.color)

        kit.context.setSunElevation(-20f)
        assertEquals(SkyModel.NIGHT_COLOR, stub.color)
        // At 3 degrees the stub is expected to hold a blend, equal to neither end colour.
        kit.context.setSunElevation(3f)
        assertTrue(stub.color != SkyModel.NIGHT_COLOR && stub.color != SkyModel.DAY_COLOR)

        kit.renderer.stage.removeChild(stub)
        kit.context.setSunElevation(-20f)
        // Once off the stage the stub keeps the colour it had at 3 degrees instead of going to
        // night.
        assertTrue("no longer listening", stub.color != SkyModel.NIGHT_COLOR)
    }
}
