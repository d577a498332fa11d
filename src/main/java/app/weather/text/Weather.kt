package app.weather.text

import app.yo.data.entities.FloatDataEntity
import rs.lib.mp.time.Clock
import kotlin.math.abs
import kotlin.math.ln

class CurrentWeather {
    val condition = ConditionField()
}

class TimeField {
    /** observation or issue time, GMT ms; 0 when there is none */
    var value = 0L
}

class WindDirection : FloatDataEntity() {
    /** degrees the wind comes from; a variable wind has no single direction */
    var isVariable = false
}

class WindSpeed : FloatDataEntity() {
    /** calm below 0.3 m/s (Beaufort force 0) */
    val isCalm: Boolean
        get() = !value.isNaN() && abs(value) < 0.3f
}

class Wind {
    var error: String? = null
    val direction = WindDirection()
    val speed = WindSpeed()
    val gust = FloatDataEntity()
}

class Pressure : FloatDataEntity() {
    /** sea-level pressure in hPa when the provider gives it, else NaN */
    var seaLevelValue = Float.NaN

    /** the sea-level pressure when set, else the station pressure */
    fun seaLevel(): Float = if (seaLevelValue.isNaN()) value else seaLevelValue
}

class Visibility : FloatDataEntity() {
    /** metres; +Infinity means no limit */
    val isUnlimited: Boolean
        get() = value == Float.POSITIVE_INFINITY

    fun meters(): Float = value
}

class WeatherDetails {
    val visibility = Visibility()
}

/**
 * Weather of one kind ("current", "nowcasting" or "forecast") for a location. Values are in base
 * units: °C, metres, hPa, m/s; humidity is a fraction (0.73 for 73 %).
 */
class Weather(private val type: String = "current") {
    val current = CurrentWeather()
    val temperature = FloatDataEntity()
    val feelsLike = FloatDataEntity()
    val humidity = FloatDataEntity()
    val pressure = Pressure()
    val wind = Wind()
    val details = WeatherDetails()
    val time = TimeField()

    /** set once the weather has been read */
    var valid = false

    /** set when the provider has no weather of this kind for the location */
    var missing = false

    private var myError: String? = null

    fun type(): String = type

    fun isMissing(): Boolean = missing

    fun error(): String? = myError

    fun setError(value: String?) {
        myError = value
    }

    /** older than STALE_MS, by its time; weather with no time counts as stale */
    fun isStale(): Boolean = time.value == 0L || Clock.now() - time.value > STALE_MS

    /**
     * Dew point from temperature and relative humidity (Magnus formula); its error is set when
     * either is missing.
     */
    fun dewPoint(): FloatDataEntity {
        val result = FloatDataEntity()
        val t = temperature.value
        val rh = humidity.value
        // rh must be above 0 for ln. A missing value or an error on either input gives "missing"
        // rather than NaN.
        if (temperature.error != null || humidity.error != null || t.isNaN() || rh.isNaN() || rh <= 0f) {
            result.error = "missing"
            return result
        }
        // rh is a fraction here, so ln(rh) is the Magnus ln(RH/100). For t = 20 and rh = 0.5:
        // gamma = -0.693 + 1.339 = 0.646, so the dew point is 243.12 * 0.646 / 16.974, about 9.25
        // °C.
        val gamma = ln(rh.toDouble()) + MAGNUS_B * t / (MAGNUS_C + t)
        result.value = (MAGNUS_C * gamma / (MAGNUS_B - gamma)).toFloat()
        return result
    }

    companion object {
        /**
         * 3 h = 10,800,000 ms.
         */
        const val STALE_MS = 3 * 60 * 60 * 1000L
        /**
         * Magnus coefficients: B is dimensionless, C is in °C.
         */
        private const val MAGNUS_B = 17.62
        private const val MAGNUS_C = 243.12
    }
}
