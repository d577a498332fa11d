package app.yo.data.entities

/**
 * One weather value in its base unit; NaN while there is none. error holds why the value is not
 * available (for example "missing" or a provider's error text).
 */
open class FloatDataEntity {
    /**
     * NaN rather than 0, so an unset value is never read as zero.
     */
    var value: Float = Float.NaN
    var error: String? = null
}
