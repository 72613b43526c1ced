/*
 * Implements the stages of AppConfigLoader.invoke as one function object whose type picks the
 * stage. Types 0 to 3 take a configuration and return an Observable that the loader chains with
 * flatMap: 0 logs and passes it through, 1 runs the check, 2 requests getInstalled only while
 * installedKey is true, 3 sends banned domains for versions 100 and up. Type 4 clears installedKey
 * and emits the result on the subject; every other type treats its input as an error and emits a
 * restored configuration instead.
 */
package app.config2

import app.device.DeviceLog
import app.identity.RequestHandler
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.BannedDomainsProvider
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Observable

/**
 * Steps of the load pipeline, selected by [type]
 */
internal class LoadStep(
    private val owner: AppConfigLoader,
    private val type: Int
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        return when (type) {
            0 -> {
                val configuration = o as AppConfiguration
                DeviceLog.debug(DeviceLog, "SERVER emulate AppConfigSmen = $configuration")
                Observable.just(configuration)
            }
            1 -> owner.checkAppConfig(o as AppConfiguration)
            2 -> {
                val configuration = o as AppConfiguration
                // installedKey is still true on a first run here, because stage 4 only clears it
                // after this stage.
                if (owner.getPreferences().sharedPreferences().getBoolean("installedKey", true)) {
                    DeviceLog.debug(DeviceLog, "SERVER getInstalled appConfig = $configuration")
                    val url = owner.urlBuilder.getInstalled(configuration.userToken)
                    owner.requestConfig(
                        configuration,
                        RequestFactory(url, 3),
                        ResponseHandler(owner, configuration, 1), "getInstalled"
                    )
                } else {
                    Observable.just(configuration).doOnNext(RequestHandler(20))
                }
            }
            3 -> {
                val configuration = o as AppConfiguration
                // "100.5" gives 100.5 and sends the banned domains; "99" is skipped, and "1.2.3"
                // parses to null, counts as 0 and is skipped too.
                val version = owner.appConfig.applicationVersion.toFloatOrNull()
                if ((version ?: 0f) >= 100f) {
                    BannedDomainsProvider(configuration).sendBannedDomains(configuration.domen)
                } else Observable.just(configuration)
            }
            4 -> {
                val configuration = o as AppConfiguration
                if (owner.getPreferences().sharedPreferences().getBoolean("installedKey", true))
                    // Written only while true, so later loads do not rewrite it.
                    owner.getPreferences().sharedPreferences().edit().putBoolean("installedKey", false).apply()

                // Emitted after the flag is cleared, so subscribers reacting to this value already
                // read installedKey as false.
                owner.subject.onNext(configuration)
                Unit
            }
            else -> {
                // Input that is not a Throwable throws ClassCastException.
                onError(o as Throwable)
                Unit
            }
        }
    }

    /** Falls back to the last saved [AppConfiguration], or to the one the loader started with */
    private fun onError(error: Throwable) {
        DeviceLog.error("LAST DOMAIN SUBSCRIBE ERROR = $error", owner)

        val application = owner.appConfig.application ?: throw Exception("Not found context")
        // A missing key becomes an empty string, for which Gson returns null, so the configuration
        // the loader started with is used.
        val value = owner.getPreferences().sharedPreferences().getString("appConfiguration", null) ?: ""
        val builder = GsonBuilder()
        builder.registerTypeAdapter(AppConfiguration::class.java, AppConfiguration.getAdapter(application))
        val restored: AppConfiguration = builder.create().fromJson(value, AppConfiguration::class.java) ?: owner.appConfig
        // The restored object is given the current context.
        val configuration = restored.copy(application = application)

        DeviceLog.debug(owner, "LAST DOMAIN ERROR**** LOAD DEFAULT = $configuration")

        owner.subject.onNext(configuration)
    }
}
