package rs.lib.mp.math

import kotlin.random.Random
import rs.lib.mp.Range

object MathUtil {
    /**
     * Maps [value] from [inMin]..[inMax] onto [outMin]..[outMax], clamped to the output range;
     * e.g. 8 in 4..12 onto 0.5..1 gives 0.75.
     */
    @JvmStatic
    fun map(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float {
        if (inMax == inMin) return outMin
        var t = (value - inMin) / (inMax - inMin)
        if (t < 0f) t = 0f
        if (t > 1f) t = 1f
        return outMin + t * (outMax - outMin)
    }

    /** A random value from [min] (included) to [max]. */
    @JvmStatic
    fun randomFloat(min: Float, max: Float): Float = min + Random.nextFloat() * (max - min)

    @JvmStatic
    fun randomFromRange(range: Range): Float = randomFloat(range.min, range.max)
}

object RandomUtil {
    /** A random value from [min] to [max]. */
    @JvmStatic
    fun range(min: Int, max: Int): Float = MathUtil.randomFloat(min.toFloat(), max.toFloat())
}
