/*
 * Builds the registration URL that BaseUrlProvider.invoke uses when the intent yields no URL. The
 * constructor's variant chooses between two layouts, and appConfiguration.logic picks the base.
 * "WP" builds on appConfiguration.link, "SMEN" on the raw configured URL, and any other value
 * returns the raw URL unchanged. Query parameters come from the base class's refParams, with
 * affiliate data added only for variant 0.
 */
package app.url

import android.app.Activity
import android.net.Uri
import app.device.DeviceLog
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable
import app.util.AppHelpers

internal open class RegisterUrlProvider(configuration: AppConfiguration, activity: Activity, private val variant: Int) :
    BaseUrlProvider(activity, configuration) {

    /**
     * Built once at construction. With salt "s1" the path ends "_target_path=/autologin/s1";
     * without a salt it ends "_target_path=/" plus postfix. The base-class postfix is already set
     * when this initializer runs.
     */
    private val registerPath = "/api/mobile-push-notification/register?_target_path=/" + autologinSalt()

    private fun autologinSalt(): String =
        if (appConfiguration.salt.isNullOrEmpty()) postfix else "autologin/${appConfiguration.salt}"

    /**
     * Overridable path used by both variant 0 branches; the other variant's "SMEN" branch reads
     * registerPath directly, so an override does not reach it.
     */
    open fun registerUrlPath(): String = registerPath

    override fun buildValidUrl(rawUrl: String): Observable<String> {
        return when (variant) {
            0 -> {
                when {
                    // The register path already opens a query with _target_path, so the referral
                    // pairs and then the affdata[...] pairs are appended after it, in that order.
                    appConfiguration.logic == "WP" -> Uri.parse(appConfiguration.link + registerUrlPath())
                        .buildUpon()
                        .also { builder ->
                            val params = LinkedHashMap<String, String>()
                            val affiliate = affiliateParams()
                            params.putAll(refParams)
                            params.putAll(affiliate)
                            params.forEach {
                                builder.appendQueryParameter(it.key, it.value)
                            }
                        }
                        .let { builder -> builder.toString() }
                        .let { s -> Observable.just(s) }
                        .doOnNext { DeviceLog.logDebug(this@RegisterUrlProvider, "GGBetUrlProvider wp - url = $it") }
                    appConfiguration.logic == "SMEN" -> Observable.just(rawUrl + registerUrlPath())
                        .map { url ->
                            val params = LinkedHashMap<String, String>()
                            val affiliate = affiliateParams()
                            params.putAll(refParams)
                            params.putAll(affiliate)
                            appendParams(url, params)
                        }
                        .map { url -> if (AppHelpers.isWebUrl(url)) url else rawUrl }
                        .doOnNext { DeviceLog.logDebug(this@RegisterUrlProvider, "GGBetUrlProvider - url = $it") }
                    else -> Observable.just(rawUrl)
                }
            }
            else -> {
                // Unlike variant 0, the register endpoint and target path travel as query
                // parameters on appConfiguration.link, and no affiliate data is added.
                when (appConfiguration.logic) {
                    "WP" -> Uri.parse(appConfiguration.link)
                        .buildUpon()
                        .also { builder ->
                            builder.appendQueryParameter("url", "api/mobile-push-notification/register")
                            // With postfix "promo" this appends "_target_path=/promo"; an empty
                            // postfix leaves just "/".
                            builder.appendQueryParameter("_target_path", "/$postfix")
                            refParams.forEach {
                                builder.appendQueryParameter(it.key, it.value)
                            }
                        }
                        .toString().let { s -> Observable.just(s) }
                        .doOnNext { DeviceLog.logDebug(this@RegisterUrlProvider, "RegisterUrlProvider wp - url = $it") }
                    "SMEN" -> Observable.just(rawUrl + registerPath)
                        .map { url ->
                            val params = LinkedHashMap<String, String>()
                            params.putAll(refParams)
                            // Only the referral pairs are appended here, after the query that
                            // registerPath already opened.
                            appendParams(url, params)
                        }
                        .map { url -> if (AppHelpers.isWebUrl(url)) url else rawUrl }
                        .doOnNext { DeviceLog.logDebug(this@RegisterUrlProvider, "RegisterUrlProvider - url = $it") }
                    else -> Observable.just(rawUrl)
                }
            }
        }
    }
}
