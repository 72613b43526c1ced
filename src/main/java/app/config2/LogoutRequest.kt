package app.config2

import android.webkit.CookieManager
import app.icon.AppServices
import com.example.changehost.internal.core.data.AppConfiguration

internal class LogoutRequest(appConfig: AppConfiguration) {

    val token = appConfig.token

    val appPrefs = lazy(AppServices(appConfig, 2))

    init {
        // This lazy value is created but never kept or read.
        lazy(AppServices(appConfig, 1))
    }

    val logoutPath = "/auth/logout"

    companion object {
        /** Clears the WebView cookies; flush persists the cleaned set. */
        fun cleanCookies() {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
    }
}
