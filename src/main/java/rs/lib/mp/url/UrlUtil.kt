package rs.lib.mp.url

object UrlUtil {
    private val WEB_SCHEME = Regex("^(https?|ftp)://", RegexOption.IGNORE_CASE)

    /** True for a web address ("http://", "https://", "ftp://"); file and content Uris are not URLs. */
    @JvmStatic
    fun isUrl(text: String?): Boolean = text != null && WEB_SCHEME.containsMatchIn(text)
}
