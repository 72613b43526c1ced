package tokens

/** App tokens grouped by the url provider they use; the real tokens are not part of this source. */
object TokenGroups {
    private val legacy = setOf("YOUR_LEGACY_APP_TOKEN")
    private val preset = setOf("YOUR_PRESET_APP_TOKEN")
    private val modern = setOf("YOUR_MODERN_APP_TOKEN")
    private val extended = setOf("YOUR_EXTENDED_APP_TOKEN")

    fun isLegacyToken(token: String?) = token in legacy
    fun isPresetToken(token: String?) = token in preset
    fun isModernToken(token: String?) = token in modern
    fun isExtendedToken(token: String?) = token in extended
}
