package rs.lib.mp.locale

/**
 * Text lookup for the current locale. Keys are the English texts; a key with no translation comes
 * back as it is. Locales are written "ja" or "pt_BR" (language, then optional region).
 */
object Localization {
    private var currentLocale: String? = null
    private var strings: Map<String, String> = emptyMap()

    /**
     * Sets the locale and its translations (English key to text). The date names are rebuilt on
     * their next use.
     */
    @JvmStatic
    @JvmOverloads
    fun setLocale(locale: String, translations: Map<String, String> = emptyMap()) {
        currentLocale = locale
        this.strings = HashMap(translations)
        DateNames.invalidate()
    }

    @JvmStatic
    fun isLocaleSet(): Boolean = currentLocale != null

    /** the current locale, "en" until one is set */
    @JvmStatic
    fun getLocale(): String = currentLocale ?: "en"

    @JvmStatic
    fun locale(): String = getLocale()

    @JvmStatic
    fun currentLanguage(): String = languageOf(getLocale())

    /** "pt_BR", "pt-BR" and "pt" all give "pt" */
    @JvmStatic
    fun languageOf(locale: String?): String {
        if (locale.isNullOrEmpty()) return "en"
        return locale.split('_', '-')[0].lowercase()
    }

    @JvmStatic
    fun getLanguage(locale: String?): String = languageOf(locale)

    @JvmStatic
    fun translate(key: String): String = strings[key] ?: key

    @JvmStatic
    fun text(key: String): String = translate(key)

    @JvmStatic
    fun get(key: String): String = translate(key)

    /** Translates key, then fills "{0}", "{1}" … with args in order. */
    @JvmStatic
    fun format(key: String, vararg args: String?): String {
        var s = translate(key)
        for (i in args.indices) {
            s = s.replace("{$i}", args[i].toString())
        }
        return s
    }
}
