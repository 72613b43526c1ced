package app.config2

import app.device.DeviceLog
import app.functions.ConfigFunction
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable

/**
 * Differs only in the check step: RequestFactory type 4 and ConfigFunction type 7 replace type 2
 * and ResponseHandler.
 */
internal class CheckOnlyConfigLoader(appConfig: AppConfiguration) : AppConfigLoader(appConfig) {

    override fun checkAppConfig(smenToUse: AppConfiguration): Observable<AppConfiguration> {
        DeviceLog.debug(DeviceLog, "SERVER check appConfig = $smenToUse")
        val url = urlBuilder.check(smenToUse.userToken)
        return requestConfig(
            smenToUse,
            RequestFactory(url, 4),
            ConfigFunction(this, 7, smenToUse),
            "check"
        )
    }
}
