package yo.host.worker

import androidx.work.Data

/**
 * A user weather report as WorkManager keeps it: where ("lat", "lon"), when it was observed
 * ("utc_observed", GMT ms), how long it is worth sending ("holdFor", ms; a report with no time or
 * keep time is too old) and the reported values
 * (Int, Float, Double or String; null and NaN are not sent).
 */
class ReportWeatherData(
    val lat: Double,
    val lon: Double,
    val gmt: Long,
    val keepWeatherMs: Long,
    val values: Map<String, Any?> = emptyMap()
) {
    /**
     * Values are added first, so the four own keys overwrite any value of the same name.
     * WorkManager's putAll rejects value types it cannot store.
     */
    val workerData: Data
        get() = Data.Builder()
            .putAll(values)
            .putDouble(KEY_LAT, lat)
            .putDouble(KEY_LON, lon)
            .putLong(KEY_GMT, gmt)
            .putLong(KEY_KEEP, keepWeatherMs)
            .build()

    companion object {
        const val KEY_LAT = "lat"
        const val KEY_LON = "lon"
        const val KEY_GMT = "utc_observed"
        const val KEY_KEEP = "holdFor"

        private val OWN_KEYS = setOf(KEY_LAT, KEY_LON, KEY_GMT, KEY_KEEP)

        @JvmStatic
        fun fromWorkerData(data: Data): ReportWeatherData {
            val map = data.keyValueMap
            // Missing keys read as NaN for lat and lon, and 0 for time and keep time, which makes
            // the report too old to send.
            return ReportWeatherData(
                data.getDouble(KEY_LAT, Double.NaN),
                data.getDouble(KEY_LON, Double.NaN),
                data.getLong(KEY_GMT, 0L),
                data.getLong(KEY_KEEP, 0L),
                map.filterKeys { it !in OWN_KEYS }
            )
        }
    }
}
