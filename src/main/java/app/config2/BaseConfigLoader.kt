package app.config2

import app.identity.RequestHandler
import app.prefs.AppPrefs
import app.source.ConfigSource
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.ServerResponse
import com.example.changehost.internal.server.UrlBuilder

abstract class BaseConfigLoader(
        val appConfig: AppConfiguration
) : ConfigSource {
    /**
     * AppConfigLoader.invoke returns this; LoadStep types 4 and 5 pass it the final configuration.
     */
    val subject: L3.b_2<AppConfiguration> = L3.b_2()

    val urlBuilder by lazy { UrlBuilder(appConfig) }
    /**
     * Built from appConfig.application on the first getPreferences call.
     */
    private val appPrefs by lazy { AppPrefs.create(appConfig.application) }

    fun requestConfig(
            appConfig: AppConfiguration,
            toRequestObservable: (Any?) -> Any?,
            extractAppConfig: (Any?) -> Any?,
            domain: String?
    ): s3.c_2<AppConfiguration> {
        val requests: s3.c_2<Any?> = D3.i_2(0, DomainProcessor(appConfig, this, toRequestObservable, domain))
        // extractAppConfig must return an s3.c_2, or this cast throws ClassCastException.
        return requests.c { extractAppConfig(it) as s3.c_2<AppConfiguration> }
    }

    fun getPreferences(): AppPrefs {
        return appPrefs
    }

    /**
     * The steps run in this order: RequestHandler(16), ResponseStep 0, ResponseStep 1,
     * RequestHandler(17).
     */
    fun handleResponse(response: ServerResponse?): D3.n_2<*, *> {
        val parsed = D3.n_2(s3.c_2.d(response), RequestHandler(16), 1)
        val mapStep = ResponseStep(this, 0)
        val mapped = D3.n_2(parsed, { mapStep(it) }, 1)
        val peekStep = ResponseStep(this, 1)
        val peeked = D3.p_2(mapped, { peekStep(it) }, y3.b_2.d, y3.b_2.c)
        return D3.n_2(peeked, RequestHandler(17), 1)
    }

}
