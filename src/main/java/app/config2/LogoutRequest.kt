package app.config2

import app.icon.AppServices
import com.example.changehost.internal.core.data.AppConfiguration

internal class LogoutRequest(appConfig: AppConfiguration) {

    val token = appConfig.token

    val lazyValue = lazy(AppServices(appConfig, 2))

    init {
        // This lazy value is created but never kept or read.
        lazy(AppServices(appConfig, 1))
    }

    val logoutPath = "/auth/logout"
}
