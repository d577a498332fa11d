/*
 * Writes a sprite-tree data file into a fresh temporary folder, loads it with SpriteTreeLoadTask
 * and checks the symbols built from it. load starts the task and returns it without waiting, so
 * these tests rely on the load being finished once start() returns.
 */
package rs.lib.mp.display

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.render.gl.GlRenderer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpriteTreeLoadTaskTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun load(json: String): SpriteTreeLoadTask {
        val dir = tmp.newFolder()
        File(dir, SpriteTreeLoadTask.DATA_FILE).writeText(json)
        val task = SpriteTreeLoadTask(GlRenderer(RuntimeEnvironment.getApplication()), dir.absolutePath, 4)
        task.start()
        return task
    }

    @Test
    fun collectionBuildsSymbolsWithNamedChildrenAtItsScale() {
        // Scale 2 doubles positions and sizes: the body's x of -10 becomes -20 and its width of 20
        // becomes 40. The mast refers to the Pole symbol by name.
        val task = load("""{"scale": 2, "symbols": {
            "Boat": {"children": [
              {"name": "body", "x": -10, "y": -5, "width": 20, "height": 5, "color": "#8A6D4B"},
              {"name": "light", "x": 4, "y": -9, "width": 2, "height": 2, "visible": false},
              {"name": "mast", "symbol": "Pole", "x": 1}]},
            "Pole": {"children": [{"width": 1, "height": 10, "y": -10}]}}}""")
        assertTrue(task.isSuccess)
        val tree = task.spriteTree
        assertEquals(2f, tree.scale, 0f)
        val boat = tree.createDisplayObject("Boat") as DisplayObjectContainer
        val body = boat.getChildByNameOrNull("body") as Sprite
        assertEquals(-20f, body.x, 0f)
        assertEquals(40f, body.width, 0f)
        assertEquals(0x8A6D4B, body.color)
        assertFalse(boat.getChildByNameOrNull("light")!!.isVisible)
        assertTrue(boat.getChildByNameOrNull("mast") is DisplayObjectContainer)
        // the hidden light does not count; the mast reaches 20 above the origin
        val size = Point()
        // The body spans -20..20 across. The pole's child, at y -10 and 10 high, scales to -20..0,
        // which is taller than the body's -10..0.
        DisplayUtils.measureSize(boat, size)
        assertEquals(40f, size.x, 0f)
        assertEquals(20f, size.y, 0f)
        // An unknown symbol name gives null rather than an exception.
        assertNull(tree.createDisplayObject("Plane"))
    }

    @Test
    fun unknownSymbolReferenceFailsTheLoad() {
        // A reference to the undefined symbol Sail fails the whole load, and no tree is kept.
        val task = load("""{"symbols": {"Boat": {"children": [{"symbol": "Sail"}]}}}""")
        assertTrue(task.isFinished)
        assertFalse(task.isSuccess)
        assertNull(task.spriteTree)
    }
}
