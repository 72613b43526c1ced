package app.network

/** Headers of the config requests: primary for check, secondary for getInstalled. */
object ApiHeaders {
    val primary: Map<String, String> = mapOf("Content-Type" to "application/json")
    val secondary: Map<String, String> = mapOf("Content-Type" to "text/plain")
}
