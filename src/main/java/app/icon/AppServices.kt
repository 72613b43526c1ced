package app.icon

import app.prefs.AppPrefs
import com.example.changehost.internal.core.data.AppConfiguration

/** LogoutRequest's lazy values: kind 2 the app's preferences, kind 1 the app token. */
class AppServices(private val appConfig: AppConfiguration, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        2 -> AppPrefs.create(appConfig.application)
        else -> appConfig.token
    }
}
