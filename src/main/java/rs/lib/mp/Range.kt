package rs.lib.mp

/** A closed range of float values, from [min] to [max]. */
open class Range(val min: Float, val max: Float) {
    /**
     * Bounds are compared with ==, so a range with a NaN bound equals no range, not even itself.
     */
    override fun equals(other: Any?): Boolean = other is Range && other.min == min && other.max == max

    override fun hashCode(): Int = 31 * min.hashCode() + max.hashCode()

    override fun toString(): String = "[$min, $max]"
}

/** The name some callers use for [Range]. */
class FloatRange(min: Float, max: Float) : Range(min, max)
