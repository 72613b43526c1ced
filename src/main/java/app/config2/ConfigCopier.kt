package app.config2

import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.RequestData
import io.reactivex.rxjava3.core.Observable
import app.util.AppHelpers

/**
 * Copies [AppConfiguration] with the domain/token of a response or with a new url
 */
internal class ConfigCopier(
    private val appConfig: AppConfiguration,
    private val type: Int
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        return when (type) {
            0 -> {
                val data = o as RequestData
                val domain = data.domain
                // Falls back to the current token when the response carries no data
                val token = data.response?.data ?: appConfig.userToken
                Observable.just(appConfig.copy(domen = domain, userToken = token))
            }
            1 -> {
                // Types 1 and 2 only check the input type and return appConfig unchanged.
                o as String
                appConfig
            }
            2 -> {
                o as Throwable
                appConfig
            }
            else -> {
                var url: String? = o as String
                // If AppHelpers.isWebUrl rejects the url, link is used instead. If that is also null, the
                // current url is kept.
                if (!AppHelpers.isWebUrl(url)) {
                    url = appConfig.link
                }
                appConfig.copy(url = url ?: appConfig.url)
            }
        }
    }
}
