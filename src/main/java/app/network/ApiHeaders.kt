package app.network

/** Headers of the config requests: json for check, plainText for getInstalled. */
object ApiHeaders {
    val json: Map<String, String> = mapOf("Content-Type" to "application/json")
    val plainText: Map<String, String> = mapOf("Content-Type" to "text/plain")
}
