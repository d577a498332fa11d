package app.core.render.stage.light.util

import lib.mp.core.gl.stage.landscape.WindContext

/** Kind of light of objects that glow by themselves (lamps, lit windows, headlights). */
const val LIGHT_SELF = "light"

/**
 * Fills [ct] (a colour transform) with the light of an object [distanceMeters] away: daylight
 * objects follow the context's brightness, [kind] "light" ones glow at night; both fade into the
 * air colour with the distance.
 */
@JvmOverloads
fun WindContext.applyLight(ct: FloatArray, distanceMeters: Float, kind: String? = null) {
    // Only the exact kind "light" glows. Null and every other kind are treated as daylight.
    computeLight(ct, distanceMeters, kind == LIGHT_SELF)
}
