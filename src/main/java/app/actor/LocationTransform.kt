package app.actor

import rs.lib.mp.display.Point

/**
 * Maps an actor's world location to its place on screen, in place of a projector.
 */
interface LocationTransform {
    /**
     * Writes the screen position of the world point into the caller's out point.
     */
    fun toScreen(worldX: Float, worldY: Float, worldZ: Float, out: Point): Point
}
