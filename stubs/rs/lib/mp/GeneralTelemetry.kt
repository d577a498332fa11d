// Plain stand-in for the telemetry service: events are written to the log and go nowhere else.
package rs.lib.mp

object GeneralTelemetry {
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String?>?) {
        Console.info("Telemetry", "$name ${params ?: emptyMap<String, String?>()}")
    }
}
