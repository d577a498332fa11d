package yo.lib.mp.model.location.geo

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

/**
 * Keeps the device's last known position. update() asks the system location service, only when
 * the app holds a location permission; otherwise the last point stays as it was.
 */
class GeoLocationManager {
    var lastPoint: GeoPoint? = null
        private set
    var lastProvider: String? = null
        private set
    var lastTime = 0L
        private set
    var permitted = false
        private set

    /**
     * The lint check is suppressed because the permission is checked at run time just below.
     */
    @SuppressLint("MissingPermission")
    fun update(context: Context) {
        // Either the fine or the coarse permission is enough. permitted is recomputed on each
        // call, so a revoked permission shows up in dump().
        permitted = PERMISSIONS.any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return
        // With no location service, no enabled provider or no last fix, the previous point,
        // provider and time stay.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return
        // The most recent fix of any provider wins.
        val fix = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
        lastPoint = GeoPoint(fix.latitude, fix.longitude)
        lastProvider = fix.provider
        // This is the fix's own time, not the time update() ran.
        lastTime = fix.time
    }

    fun dump(): String = "permitted=$permitted, lastPoint=${lastPoint ?: "none"}, provider=$lastProvider, time=$lastTime\n"

    companion object {
        private val PERMISSIONS = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
    }
}
