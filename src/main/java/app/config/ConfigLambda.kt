/*
 * Runs one configuration step on ProviderLauncher state, chosen by kind. Kinds 0 to 2 and 5 return
 * what a config step produces, and the default kind returns the host's redirect rewrite. Kinds 3
 * and 4 store the configuration on the host, build a WebViewSetup for it and start it, returning
 * Unit.
 */
package app.config

import android.webkit.URLUtil

import app.webview2.WebViewSetup

import com.example.changehost.internal.core.data.AppConfiguration

import config.LogicRouteProvider
import config.UrlConfigFactory

import java.net.URLDecoder

import kotlin.jvm.internal.Lambda

class ConfigLambda(val host: ProviderLauncher, val kind: Int)
    : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(o1: Any?): Any? = when (kind) {
        0 -> (o1 as AppConfiguration).copy(application = host.activity.application)
        1 -> LogicRouteProvider(host.activity, o1 as AppConfiguration).invoke()
        2 -> UrlConfigFactory(o1 as AppConfiguration, host.activity, 0).invoke()
        3 -> {
            val original = o1 as AppConfiguration
            var configuration = host.rewriteRedirectUrl(original)
            var url = original.url

            // Known tokens may deliver a doubly URL-encoded address.
            if ((original.token == "YOUR_APP_TOKEN_1"
                        || original.token == "YOUR_APP_TOKEN_2")
                && !URLUtil.isValidUrl(url)) {
                url = URLDecoder.decode(URLDecoder.decode(url, "UTF-8"), "UTF-8")
            }
            // The url comes from the original configuration, so it replaces any url that
            // rewriteRedirectUrl put into the copy.
            configuration = configuration.copy(url = url)
            host.webViewSetup = WebViewSetup(host.activity, configuration)
            host.appConfiguration = configuration
            host.webViewSetup?.invoke()
            Unit
        }
        4 -> {
            val configuration = o1 as AppConfiguration
            host.webViewSetup = WebViewSetup(host.activity, configuration)
            host.appConfiguration = configuration
            host.webViewSetup?.invoke()
            Unit
        }
        5 -> LogicRouteProvider(o1 as AppConfiguration, host.errorListener).invoke()
        else -> host.rewriteRedirectUrl(o1 as AppConfiguration)
    }
}
