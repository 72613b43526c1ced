/*
 * Turns a string into a result, and the mode chooses the job: mode 0 returns the asset text or
 * falls back to the argument, while any other mode logs the argument and returns Unit.
 */
package app.config2

import app.device.DeviceLog
import app.result2.Failure
import app.result2.Success

internal class AssetConfigReader(private val loader: BaseConfigLoader, private val mode: Int) :
    (String) -> Any {
    override fun invoke(p1: String): Any {
        return when (mode) {
            0 -> {
                // Reads the bundled "config" asset; the given link is used when it is missing or unreadable.
                val result = try {
                    val reader = loader.appConfig.application?.assets?.open("config")?.bufferedReader()
                    // When the application or its assets are null, reader is null and use receives
                    // null, so the result is Success(null) and the fallback still applies.
                    Success(reader.use { it?.readText() })
                } catch (e: Throwable) {
                    Failure(e)
                }
                val content = when (result) {
                    is Failure -> null
                    is Success -> result.value
                }
                content as String? ?: p1
            }

            else -> {
                DeviceLog.log(loader, "check() = $p1 }")
                Unit
            }
        }
    }
}
