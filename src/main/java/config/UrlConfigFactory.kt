/*
 * Produces the AppConfiguration whose link should be opened. Mode 0 picks a URL provider from the
 * token, or from the resolved logic when no token branch matches, and returns that provider's
 * Observable; the YS logic routes back into this class in mode 1. Mode 1 acts only for tokens
 * listed in DeepLinkApp. It prefers a web URL from the launching intent, then a stored URL passed
 * through a chain of mappers, and otherwise emits the configuration unchanged. Mode 1 clears the
 * URL it takes from the activity's intent.
 */
package config

import android.app.Activity

import com.example.changehost.internal.core.data.AppConfigException
import com.example.changehost.internal.core.data.AppConfiguration

import app.url.LogicUrlProvider
import app.url.PresetUrlProvider
import app.url.RegisterUrlProvider
import app.url.SavedUrlHandler
import app.url.SavedUrlStep

import apps.DeepLinkApp
import functions.AppUrlFunction
import app.device.DeviceLog
import io.reactivex.rxjava3.core.Observable
import mappers.StringMapper
import storage.UrlStore
import tokens.TokenGroups
import app.util.AppHelpers

class UrlConfigFactory(
    val appConfiguration: AppConfiguration,
    val activity: Activity,
    private val mode: Int
) : ConfigProvider {
    override fun invoke(): Observable<AppConfiguration> {
        when (mode) {
            0 -> {
                val token = appConfiguration.token
                // The first matching branch wins, so a token that belongs to several TokenGroups
                // sets takes the earliest one. The legacy group and the four literal tokens use
                // RegisterUrlProvider mode 0, and the modern and extended groups use mode 1.
                val provider = when {
                    TokenGroups.isLegacyToken(token) -> RegisterUrlProvider(appConfiguration, activity, 0)
                    TokenGroups.isPresetToken(token) -> PresetUrlProvider(activity, appConfiguration)
                    TokenGroups.isModernToken(token) -> RegisterUrlProvider(appConfiguration, activity, 1)
                    TokenGroups.isExtendedToken(token) -> RegisterUrlProvider(appConfiguration, activity, 1)
                    token == "YOUR_APP_TOKEN_1" || token == "YOUR_APP_TOKEN_2" ||
                        token == "YOUR_APP_TOKEN_3" || token == "YOUR_APP_TOKEN_4" ->
                        RegisterUrlProvider(appConfiguration, activity, 0)
                    else -> {
                        // Only tokens that match none of the branches above fall through to the
                        // logic, where an unknown value throws AppConfigException.
                        when (appConfiguration.logic) {
                            "WP" -> LogicUrlProvider(appConfiguration, activity, 1)
                            "SMEN" -> LogicUrlProvider(appConfiguration, activity, 0)
                            "YS" -> UrlConfigFactory(appConfiguration, activity, 1)
                            else -> throw AppConfigException()
                        }
                    }
                }
                DeviceLog.logDebug(this,"UrlConfigFactory provider = $provider")
                return provider.invoke()
            }
            else -> {
                // A token absent from DeepLinkApp skips both the intent and the stored URL, so the
                // configuration is emitted unchanged.
                val app = DeepLinkApp.values().firstOrNull { it.token == appConfiguration.token }
                if (app != null) {
                    // A blank data string counts as absent. The push extras are tried with the key
                    // url first, and click_action only when url is missing or not a String.
                    val intentUrl = AppHelpers.nonBlankOrNull(activity.intent?.dataString)
                    var pushUrl = activity.intent?.extras?.get("url") as? String
                    if (pushUrl == null) {
                        pushUrl = activity.intent?.extras?.get("click_action") as? String
                    }
                    // A used url is removed from the intent so it is not opened again
                    val url = if (intentUrl != null && AppHelpers.isWebUrl(intentUrl)) {
                        activity.intent.data = null
                        intentUrl
                    } else if (pushUrl != null && AppHelpers.isWebUrl(pushUrl)) {
                        // Both keys are removed whichever one supplied the URL, so neither can
                        // return it on a later call.
                        activity.intent.removeExtra("url")
                        activity.intent.removeExtra("click_action")
                        pushUrl
                    } else {
                        null
                    }
                    if (url != null) {
                        return Observable.just(appConfiguration.copy(link = url))
                    }
                    // Without an intent url, continue from the url kept in storage
                    val savedUrl = UrlStore.read()
                    // A null saved URL ends here with the unchanged configuration. Otherwise the
                    // value passes through StringMapper, AppUrlFunction, SavedUrlHandler and the
                    // two SavedUrlStep stages in that order, with step 0 before step 1.
                    if (savedUrl != null) {
                        val source = Observable.just(savedUrl)
                        val mapped = source.map(StringMapper(23))
                        val withApp = mapped.flatMap(AppUrlFunction(this, 8, app))
                        val handled = withApp.map(SavedUrlHandler(this))
                        val firstStep = handled.map(SavedUrlStep(this, 0))
                        return firstStep.map(SavedUrlStep(this, 1))
                    }
                }
                return Observable.just(appConfiguration)
            }
        }
    }
}
