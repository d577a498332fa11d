package yo.lib.gl.town.train

import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.SpriteTree
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.town.man.Man
import kotlin.random.Random

/**
 * Makes people from the sprite tree's "Man" symbol, each with a coat ("body") and skin ("head")
 * of its own and a hat ("hat") or not.
 */
class PassengerFactory(private val landscapeView: LandscapeView, private val spriteTree: SpriteTree) {
    fun randomisePassenger(): Man {
        // A missing "Man" symbol throws IllegalStateException. The symbol has to be a container.
        val dob = checkNotNull(spriteTree.createDisplayObject(SYMBOL)) as DisplayObjectContainer
        paint(dob, "body", COAT_COLORS.random())
        paint(dob, "head", SKIN_COLORS.random())
        // The hat shows half the time. A symbol without "hat" is left as it is.
        dob.getChildByNameOrNull("hat")?.isVisible = Random.nextBoolean()
        return Man(landscapeView, dob)
    }

    private fun paint(dob: DisplayObjectContainer, name: String, color: Int) {
        // A symbol without this part stays unpainted instead of failing.
        val part = dob.getChildByNameOrNull(name) ?: return
        val ct = part.requestColorTransform()
        ColorTransformUtil.colorize(ct, color)
        part.applyColorTransform()
    }

    companion object {
        const val SYMBOL = "Man"
        val COAT_COLORS = intArrayOf(0x2E4A7D, 0x7D2E2E, 0x3C6E47, 0x5A5A5A, 0xC08A2E, 0x6B3F7D)
        val SKIN_COLORS = intArrayOf(0xF1C8A5, 0xD9A47E, 0xA8724E, 0x6E4630)
    }
}
