/*
 * Produces the app configuration as an Observable. It fetches a fresh copy from a server only when
 * the resolved domain is a new web URL. The domain and token come from intent extras or from the
 * given configuration. A fetched reply is merged over the given configuration, logged, and saved
 * to preferences. On error, the stream ends with a value derived from the last saved
 * configuration. Otherwise the given configuration is emitted unchanged.
 */
package app.config2

import android.app.Activity
import app.changehost.worker.AppLambda
import app.device.DeviceLog
import app.di.modules.ActionHandler
import app.prefs.AppPrefs
import app.identity.RequestHandler
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.ResultDispatcher
import com.example.changehost.internal.server.ServerResponseGetConfig
import com.example.changehost.internal.server.WebService
import com.google.gson.GsonBuilder
import config.ConfigProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.util.AppHelpers

internal class RemoteConfigLoader(
    val activity: Activity,
    private val appConfiguration: AppConfiguration
) : ConfigProvider {
    val preferences = lazy(AppLambda(9, this))

    /**
     * This holds the URL that invoke last normalized, and mergeAppConfigs writes it into domen, so
     * invoke must run before any merge.
     */
    private var domain: String = ""

    override fun invoke(): Observable<AppConfiguration> {

        domain = activity.intent?.extras?.get("domain_get_config") as String? ?: appConfiguration.domen
        val bearerToken = activity.intent?.extras?.get("app_token") ?: appConfiguration.token
        if (!domain.startsWith("http")) {
            domain = "https://${domain}"
        }
        try {
            if (!domain.endsWith("/")) {
                domain += "/"
            }
        } catch (_: Exception) {}
        DeviceLog.log(this, "RemoteConfigLoader start... pushMessageUrl = $domain")

        // This is the last configuration saved by ConfigCallback. Any failure while reading or
        // parsing it falls back to the given configuration.
        val appConfigSafe: AppConfiguration = kotlin.runCatching {
            val appConfigJson = (preferences.value as AppPrefs).sharedPreferences().getString("appConfiguration", null) ?: ""
            val appConfigBuilder = GsonBuilder()
            appConfigBuilder.registerTypeAdapter(AppConfiguration::class.java, AppConfiguration.getAdapter(activity))
            val gsonTyped = appConfigBuilder.create()
            val config: AppConfiguration = gsonTyped.fromJson(appConfigJson, AppConfiguration::class.java)

            config // Returns the AppConfiguration object

        }.getOrElse { appConfiguration } // Use the original appConfiguration on failure to prevent crash

        return if (domain != appConfiguration.domen && AppHelpers.isWebUrl(domain)) {
            DeviceLog.log(this, "RemoteConfigLoader NEW CONFIG start remote loading new CONFIG URL = $domain")
            WebService(domain).api
                .postConfigs(
                    (if (!domain.endsWith("/")) "$domain/" else domain).let { url ->
                        (if (!url.startsWith("http")) "https://$url" else url) + "get-app-config"
                    },
                    mapOf(
                        "X-Application-Token" to bearerToken.toString(),
                        "X-Instance-Token" to appConfiguration.userToken,
                        "If-Match" to "cCheckCallMarker",
                        "Accept" to "application/json",
                    ),
                    "strJson"
                )
                .subscribeOn(Schedulers.io())
                .map(RequestHandler(15))
                .map(ResultDispatcher(this::mergeAppConfigs, 23))
                .doOnEach(ResultDispatcher(ConfigCallback(this, 0), 24))
                .doOnNext(ResultDispatcher(ConfigCallback(this, 1), 25))
                .onErrorReturn(ResultDispatcher(ActionHandler(this, 4, appConfigSafe), 26)) as Observable<AppConfiguration>
        } else {
            DeviceLog.log(this, "RemoteConfigLoader CONFIG load as is = $appConfiguration")
            Observable.just(appConfiguration)
        }
    }

    /** The fetched config over the current one; what it leaves out stays as it was. */
    fun mergeAppConfigs(response: ServerResponseGetConfig): AppConfiguration {
        // A reply without data keeps the current configuration whole, including its old domen.
        val data = response.data ?: return appConfiguration
        val params = data.params ?: appConfiguration.params
        // An empty domain list counts as missing and never clears the current list; affdata
        // follows the same rule. The url comes from the merged params, so it may come from the old
        // params.
        val domains = data.domains?.takeUnless { it.isEmpty() } ?: appConfiguration.domains
        return appConfiguration.copy(
            ref = data.ref ?: appConfiguration.ref,
            image = data.image ?: appConfiguration.image,
            domains = domains,
            uuid = data.uuid ?: appConfiguration.uuid,
            params = params,
            link = data.link ?: appConfiguration.link,
            affdata = data.affData?.takeUnless { it.isEmpty() } ?: appConfiguration.affdata,
            downloadCode = data.downloadCode ?: appConfiguration.downloadCode,
            url = params?.smenUrl ?: appConfiguration.url,
            domen = domain,
        )
    }

}
