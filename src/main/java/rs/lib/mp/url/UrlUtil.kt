package rs.lib.mp.url

object UrlUtil {
    private val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")

    /** True when the text starts with a URL scheme, e.g. "https://" or "content://". */
    @JvmStatic
    fun isUrl(text: String?): Boolean = text != null && SCHEME.containsMatchIn(text)
}
