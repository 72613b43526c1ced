package app.navigation

/**
 * Key whose value is the root marker "_root_".
 */
data class RootKey(val value: String = "_root_") {
    override fun toString() = value
}
