/*
 * A factory for lazy values, chosen by mode: mode 0 gives the AppPrefs instance for the
 * application, and any other mode gives a UrlBuilder built from the config token and uuid.
 */
package app.config2

import app.prefs.AppPrefs
import com.example.changehost.internal.server.UrlBuilder

internal class ProviderFactory(
    private val owner: BaseConfigLoader,
    private val mode: Int
) : () -> Any {
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                // This throws when the configuration has no application.
                AppPrefs.getInstance(owner.appConfig.application!!)
            }

            else -> {
                UrlBuilder(owner.appConfig.token, owner.appConfig.uuid ?: "")
            }
        }
    }
}
