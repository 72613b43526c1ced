/*
 * Works out which loading logic applies to an AppConfiguration, and then either records that logic
 * or runs the matching loader. In mode 1 it derives the logic from the link and params and emits a
 * copy that carries it. In mode 0 it reads the stored logic, builds the loader for it and returns
 * that loader's Observable. Mode 0 needs the logic to be one of the three strings that mode 1 can
 * produce, or it throws AppConfigException.
 */
package config

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.example.changehost.internal.core.data.AppConfigException
import com.example.changehost.internal.core.data.AppConfiguration

import app.config2.AppConfigLoader
import app.config2.CheckOnlyConfigLoader

import app.device.DeviceLog
import io.reactivex.rxjava3.core.Observable

class LogicRouteProvider private constructor(
    private val mode: Int,
    private val appConfiguration: AppConfiguration
) : ConfigProvider {

    /**
     * Building from an Activity selects mode 1, the resolving path.
     */
    constructor(activity: Activity, appConfiguration: AppConfiguration) : this(1, appConfiguration)

    /**
     * Building with an error listener selects mode 0, the loading path.
     */
    constructor(appConfiguration: AppConfiguration, errorListener: MutableLiveData<*>?) : this(0, appConfiguration)

    override fun invoke(): Observable<AppConfiguration> {
        // Mode 1 only resolves the logic and stores it in the configuration
        if (mode != 0) return invoke(appConfiguration)

        DeviceLog.logDebug(this,"Union getRealisation = ${appConfiguration.logic}")

        val provider = when (appConfiguration.logic) {
            "WP" -> CheckOnlyConfigLoader(appConfig = appConfiguration)
            "YS" -> YsProvider(this, appConfiguration)
            "SMEN" -> AppConfigLoader(appConfig = appConfiguration)
            else -> throw AppConfigException()
        }
        return invoke(provider)
    }

    private fun invoke(provider: Any): Observable<AppConfiguration> {
        // The chosen loader is checked at run time, and anything that is not a ConfigProvider ends
        // the call with AppConfigException.
        if(provider !is ConfigProvider) throw AppConfigException()

        return provider.invoke()
    }

    private fun invoke(appConfiguration: AppConfiguration): Observable<AppConfiguration> {
        val logic = defineLogic(appConfiguration)
        return Observable.just(
            appConfiguration.copy(
                logic = logic
            )
        )
    }

    private fun defineLogic(appConfiguration: AppConfiguration): String {
        // The rules are tried in order. A null or empty link with both smenUrl and ysUrl set gives
        // SMEN, one with only ysUrl set gives YS, and one with neither also gives SMEN. Any
        // non-empty link gives WP whatever the params hold.
        return when {
            appConfiguration.link.isNullOrEmpty() && appConfiguration.params?.smenUrl?.isNotEmpty() == true -> {
                "SMEN"
            }
            appConfiguration.link.isNullOrEmpty() && appConfiguration.params?.ysUrl?.isNotEmpty() == true -> {
                "YS"
            }
            appConfiguration.link.isNullOrEmpty() -> {
                "SMEN"
            }
            else -> {
                "WP"
            }
        }
    }
}
