/*
 * Holds a position in degrees that compares by value: two points with equal latitude and longitude
 * are equal and hash alike.
 */
package yo.lib.mp.model.location.geo

/**
 * A point on the earth in degrees.
 */
class GeoPoint(val latitude: Double, val longitude: Double) {
    override fun equals(other: Any?): Boolean =
        other is GeoPoint && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = latitude.hashCode() * 31 + longitude.hashCode()

    override fun toString(): String = "$latitude,$longitude"
}
