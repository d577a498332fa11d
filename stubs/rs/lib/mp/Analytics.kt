// Plain stand-in for the analytics service: events are written to the log and go nowhere else.
package rs.lib.mp

object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String?>?) {
        Console.info("Analytics", "$name ${params ?: emptyMap<String, String?>()}")
    }
}
