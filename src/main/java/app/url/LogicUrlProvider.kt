package app.url

import android.app.Activity
import app.device.DeviceLog
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable
import app.util.AppHelpers

/** Url of a token with no provider of its own: variant 0 SMEN (the url), 1 WP (the link), each with the ref params. */
internal class LogicUrlProvider(configuration: AppConfiguration, activity: Activity, private val variant: Int) :
    BaseUrlProvider(activity, configuration) {

    override fun buildValidUrl(rawUrl: String): Observable<String> {
        val base = if (variant == 0) rawUrl else (appConfiguration.link ?: rawUrl)
        val params = LinkedHashMap<String, String>()
        params.putAll(refParams)
        params.putAll(affiliateParams())
        val url = appendParams(base, params)
        DeviceLog.logDebug(this, "LogicUrlProvider - url = $url")
        return Observable.just(if (AppHelpers.isWebUrl(url)) url else rawUrl)
    }
}
