/*
 * Checks how landscape manifests and their view, water, depth and parallax parts read and write
 * JSON. json parses text into a JsonObject, and view builds a view manifest under a fresh
 * LandscapeManifest and reads the text into it. Tests cover defaults for missing keys,
 * out-of-range numbers pulled into range, objects dropped when incomplete, water shared between
 * views, and round trips through writeJson.
 */
package yo.lib.gl.stage.landscape

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.json.JsonUtils

@RunWith(RobolectricTestRunner::class)
class LandscapeManifestJsonTest {
    private fun json(text: String) = JsonUtils.parseJson(text) as JsonObject

    private fun view(text: String) = LandscapeViewManifest(LandscapeManifest()).apply { readJson(json(text)) }

    @Test
    fun viewManifestDefaultsRangesAndBounds() {
        // An empty object gives the delayed entrance, horizon level -1, a NaN blur radius and a
        // wanted sky.
        val empty = view("{}")
        assertEquals(LandscapeViewManifest.ENTRANCE_DELAYED, empty.entranceMode)
        assertEquals(-1, empty.horizonLevel)
        assertTrue(empty.maskBlurRadius.isNaN())
        assertTrue(empty.wantSky())

        val v = view("""{"entrance": "instant", "horizonLevel": 640, "maskBlurRadius": 1.5, "maskBlurScale": -0.2,
            "skyLevelRange": {"min": 0.1, "max": 0.5}, "wantSky": false}""")
        assertEquals(LandscapeViewManifest.ENTRANCE_INSTANT, v.entranceMode)
        // Blur values are pulled into range: a radius of 1.5 reads as 1 and a scale of -0.2 as 0.
        assertEquals(1f, v.maskBlurRadius)
        assertEquals(0f, v.maskBlurScale)
        assertEquals(0.5f, v.skyLevelRange.max, 0f)
        assertFalse(v.wantSky())
        assertFalse("an explicit radius needs no outline blur", v.isOutlineBlurRequired)
        // A sky level range without max reads as null, and a radius of -0.5 reads as 0.
        assertNull(view("""{"skyLevelRange": {"min": 0.1}}""").skyLevelRange)
        assertEquals(0f, view("""{"maskBlurRadius": -0.5}""").maskBlurRadius)

        val map = LinkedHashMap<String, JsonElement>()
        v.writeJson(map)
        assertEquals(640, JsonUtils.getInt(JsonObject(map), "horizonLevel", 0))
        // After resetHorizonLevel the level counts as unset and writeJson leaves its key out.
        v.resetHorizonLevel()
        map.clear()
        v.writeJson(map)
        assertFalse(map.containsKey("horizonLevel") || v.isHorizonLevelSet)
    }

    @Test
    fun emptyWaterSharesTheDefaultViewsWaterAndMaskRectText() {
        val manifest = LandscapeManifest.parse("""{"formatVersion": 1, "views": {
            "night": {"water": {}}, "default": {"water": {"maskRect": "10, 20.5, 300, 40"}}}}""")
        val water = manifest.defaultView.water
        // The mask rect text is four numbers; the second is y, here 20.5.
        assertEquals(20.5f, water.maskRect.y)
        // The night view's empty water object is the very object of the default view.
        assertSame(water, manifest.getView("night").water)
        assertTrue("format 1 always blurs the outline", manifest.defaultView.isOutlineBlurRequired)

        val info = LandscapeInfo("org.example.lake")
        // a view without water takes its id from the manifest too
        info.manifest = LandscapeManifest.parse("""{"views": {"default": {}}}""")
        assertEquals("default", info.defaultView.id)
        info.manifest = manifest
        val waterInfo = info.defaultView.water
        // The info's water refers to the manifest's water object.
        assertSame(water, waterInfo.manifest)
        waterInfo.readJson(json("""{"maskRect": "10.0, 20.0, 300.0, 40.0"}"""))
        assertEquals(300f, waterInfo.maskRect.width)
        val map = LinkedHashMap<String, JsonElement>()
        waterInfo.writeJson(map)
        // Writing gives back the same four numbers as text.
        assertEquals("10.0, 20.0, 300.0, 40.0", JsonUtils.getString(JsonObject(map), "maskRect"))
        waterInfo.readJson(json("""{"maskRect": "10, 20"}"""))
        // A rect of only two numbers reads as null.
        assertNull(waterInfo.maskRect)
    }

    @Test
    fun depthAndParallaxDefaults() {
        val depth = DepthInfo()
        depth.readJson(json("""{"nearMeters": 100}"""))
        assertEquals(100f, depth.nearMeters)
        // farMeters falls back to 1500 when the key is absent.
        assertEquals(1500f, depth.farMeters)

        val parallax = ParallaxInfo()
        parallax.readJson(json("""{"radiusFactor": 0.5}"""))
        // A bare number sets the factor, and y reads as 0.5.
        assertEquals(0.5f, parallax.radiusFactor.y)
        // An object in place of a number throws NumberFormatException.
        assertThrows(NumberFormatException::class.java) { parallax.readJson(json("""{"radiusFactor": {"x": 1}}""")) }

        val manifest = LandscapeManifest.parse("""{"views": {"default": {"depthMap": {"farMeters": 900}}}}""")
        // A view's depthMap object is read into its depthInfo.
        assertEquals(900f, manifest.defaultView.depthInfo.farMeters)
    }
}
