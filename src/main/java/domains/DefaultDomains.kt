package domains

/** Domains asked for an app update before the config is known; the real ones are not part of this source. */
object DefaultDomains {
    val ALL = arrayOf<String>()
}
