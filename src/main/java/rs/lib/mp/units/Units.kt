package rs.lib.mp.units

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The units the user picked for each kind of value, plus how temperatures and pressure are shown.
 * Kinds: "temperature", "distance", "pressure", "wind_speed".
 */
class UnitSettings {
    /**
     * This copies METRIC, so changing these settings never alters the METRIC map.
     */
    private val units = HashMap(Units.METRIC)
    private var hidesDegree = false
    private var pressureBase = "sea"

    fun unitName(kind: String): String? = units[kind]

    fun setUnitName(kind: String, unit: String) {
        // Only units listed in the factors for that kind are accepted; others throw
        // IllegalArgumentException.
        require(Units.isKnown(kind, unit)) { "unit \"$unit\" is not a $kind unit" }
        units[kind] = unit
    }

    /** true when whole-degree temperatures are shown without "°" */
    fun hidesDegree(): Boolean = hidesDegree

    fun setHidesDegree(value: Boolean) {
        hidesDegree = value
    }

    /** "sea" for sea-level pressure, "station" for the pressure measured at the station */
    fun pressureBase(): String = pressureBase

    fun setPressureBase(value: String) {
        // Any value other than these two throws IllegalArgumentException.
        require(value == "sea" || value == "station") { "pressure base \"$value\"" }
        pressureBase = value
    }
}

/**
 * Values are held in base units (°C, metres, hPa = mb, m/s) and converted to the shown unit only
 * when formatted.
 */
object Units {
    /**
     * Base units for each kind; new settings start from these.
     */
    @JvmField
    val METRIC: Map<String, String> = mapOf("temperature" to "c", "distance" to "km", "pressure" to "mb", "wind_speed" to "mps")

    // factor from the base unit, per kind and unit; temperature is converted apart
    private val factors: Map<String, Map<String, Double>> = mapOf(
        "temperature" to mapOf("c" to 1.0, "f" to 1.8),
        "distance" to mapOf("m" to 1.0, "km" to 0.001, "mile" to 1 / 1609.344, "foot" to 1 / 0.3048),
        "pressure" to mapOf("mb" to 1.0, "hpa" to 1.0, "kpa" to 0.1, "mm" to 0.750062, "in" to 0.0295300),
        "wind_speed" to mapOf("mps" to 1.0, "kph" to 3.6, "mph" to 2.236936, "kn" to 1.943844)
    )

    /**
     * Replaced as a whole by setSettings; format reads it at each call.
     */
    private var settings = UnitSettings()

    @JvmStatic
    fun settings(): UnitSettings = settings

    @JvmStatic
    fun setSettings(value: UnitSettings) {
        settings = value
    }

    /**
     * The factor table doubles as the list of known units. "mb" and "hpa" are both known.
     */
    @JvmStatic
    fun isKnown(kind: String, unit: String): Boolean = factors[kind]?.containsKey(unit) == true

    /** the base-unit value in the given unit */
    @JvmStatic
    fun convert(kind: String, value: Float, unit: String): Float {
        // An unknown unit throws, so the kind and unit names must match the factor table.
        val factor = factors[kind]?.get(unit) ?: throw IllegalArgumentException("unit \"$unit\" is not a $kind unit")
        // Fahrenheit needs an offset on top of the factor; 20 °C gives 20 * 1.8 + 32 = 68.
        if (kind == "temperature" && unit == "f") return (value * factor + 32).toFloat()
        // Examples: 10 m/s in "kph" is 36; 1013.25 hPa in "in" is about 29.92.
        return (value * factor).toFloat()
    }

    /** value (in base units) in the unit the settings name for its kind */
    @JvmStatic
    fun format(kind: String, value: Float, withUnit: Boolean): String =
        formatUnit(kind, value, withUnit, settings.unitName(kind))

    @JvmStatic
    fun formatUnit(kind: String, value: Float, withUnit: Boolean, unit: String?): String {
        // NaN gives "?" before the unit is checked, so it never throws.
        if (value.isNaN()) return "?"
        // A kind with no unit in the settings throws here.
        val u = unit ?: throw IllegalArgumentException("no $kind unit")
        val v = convert(kind, value, u)
        // The decimals follow the converted value: 1500 m in km is 1.5 and shows "1.5", while
        // 12,400 m shows "12".
        val number = formatNumber(v, decimals(u, v))
        if (!withUnit) return number
        val symbol = UnitLabel.symbol(u)
        // Temperature symbols attach without a space ("20°C"); others take one ("36 km/h").
        return if (kind == "temperature") number + symbol else "$number $symbol"
    }

    // One decimal for small distances in large units, two for inches of mercury
    private fun decimals(unit: String, v: Float): Int = when (unit) {
        "km", "mile" -> if (abs(v) < 10) 1 else 0
        "kpa" -> 1
        "in" -> 2
        else -> 0
    }

    private fun formatNumber(v: Float, decimals: Int): String {
        // Locale.US keeps "." as the decimal mark whatever the device language.
        val s = if (decimals == 0) v.roundToInt().toString() else String.format(Locale.US, "%.${decimals}f", v)
        // -0.2 rounds to "-0" (or "-0.0"), which reads as 0
        return if (s.trimStart('-').all { it == '0' || it == '.' }) s.trimStart('-') else s
    }
}

object UnitLabel {
    private val symbols = mapOf(
        "c" to "°C", "f" to "°F",
        "m" to "m", "km" to "km", "mile" to "mi", "foot" to "ft",
        "mb" to "mb", "hpa" to "hPa", "kpa" to "kPa", "mm" to "mmHg", "in" to "inHg",
        "mps" to "m/s", "kph" to "km/h", "mph" to "mph", "kn" to "kn"
    )

    /** the unit's short label in the current language, e.g. "km/h" for "kph" */
    @JvmStatic
    fun symbol(unit: String): String {
        // Units without a label throw rather than show a raw key.
        val symbol = symbols[unit] ?: throw IllegalArgumentException("unknown unit \"$unit\"")
        return rs.lib.mp.locale.Localization.translate(symbol)
    }
}
