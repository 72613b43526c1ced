/*
 * Sends the same check request as AppConfigLoader.checkAppConfig, but builds the request with
 * RequestFactory type 4 and turns the reply into a configuration with ConfigFunction type 7
 * instead of ResponseHandler.
 */
package app.config2

import app.device.DeviceLog
import app.functions.ConfigFunction
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable

internal class CheckOnlyConfigLoader(appConfig: AppConfiguration) : AppConfigLoader(appConfig) {

    override fun checkAppConfig(configuration: AppConfiguration): Observable<AppConfiguration> {
        DeviceLog.debug(DeviceLog, "SERVER check appConfig = $configuration")
        val url = urlBuilder.check(configuration.userToken)
        return requestConfig(
            configuration,
            RequestFactory(url, 4),
            ConfigFunction(this, 7, configuration),
            "check"
        )
    }
}
