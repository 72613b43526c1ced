/*
 * Builds the app's configuration through a chain of server requests and publishes the result on
 * the inherited subject. invoke first picks a starting value: while the "installedKey" preference
 * is true or the user token is empty, it sends an initCustomer request carrying device parameters;
 * otherwise it starts from the current configuration. That value then passes through LoadStep
 * stages 0 to 3 in order, and stages 4 and 5 handle the final value or the error. checkAppConfig
 * is the open hook that stage 1 calls, so subclasses can change the check request.
 */
package app.config2

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import app.analytics.AnalyticsParams
import app.device.DeviceLog
import app.functions.ConfigFunction
import app.identity.RequestHandler
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

/**
 * Sends the initial request with device parameters unless the app is already installed
 * and has a user token, then runs the check, getInstalled and banned domains steps.
 */
open class AppConfigLoader(appConfig: AppConfiguration) : BaseConfigLoader(appConfig) {

    /**
     * Builds the check url from the configuration's token and runs it through requestConfig, with
     * ResponseHandler type 0 turning each response into a configuration; CheckOnlyConfigLoader
     * overrides this.
     */
    open fun checkAppConfig(configuration: AppConfiguration): Observable<AppConfiguration> {
        DeviceLog.debug(DeviceLog, "SERVER check appConfig = $configuration")
        val url = urlBuilder.check(configuration.userToken)
        return requestConfig(
            configuration,
            RequestFactory(url, 2),
            ResponseHandler(this, configuration, 0), "check"
        )
    }

    override fun invoke(): Observable<AppConfiguration> {
        // installedKey defaults to true, so on a fresh install, where the key was never written,
        // this always takes the initCustomer branch; stage 4 writes false after the first
        // successful load.
        val source: Observable<AppConfiguration> =
            if (getPreferences().sharedPreferences().getBoolean("installedKey", true) || appConfig.userToken.isEmpty()) {
                val initCustomer = urlBuilder.initCustomer
                // Throws NullPointerException here when the configuration has no context.
                val application: Context = appConfig.application!!
                val uuid = appConfig.uuid
                val downloadCode = appConfig.downloadCode
                DeviceLog.debug(
                    AnalyticsParams.Companion,
                    "NEW_PARAMETERS build AnalyticServer refcode:organic uuid:$uuid downloadCode:$downloadCode"
                )
                val androidId: String = Settings.Secure.getString(application.contentResolver, "android_id")
                val displayLanguage: String = Locale.getDefault().displayLanguage
                val metrics = DisplayMetrics()
                (application.getSystemService("window") as WindowManager).defaultDisplay.getMetrics(metrics)
                // Screen diagonal in inches
                val widthSquared = Math.pow((metrics.widthPixels / metrics.xdpi).toDouble(), 2.0)
                // Each side is pixels divided by dots per inch; for example 1080 px at 420 xdpi is
                // about 2.571 in and 2340 px at 420 ydpi is about 5.571 in, so sqrt(6.612 +
                // 31.041) gives about 6.14 in.
                val diagonal = Math.sqrt(Math.pow((metrics.heightPixels / metrics.ydpi).toDouble(), 2.0) + widthSquared)
                val sdk = Build.VERSION.SDK_INT
                val brand: String = Build.BRAND
                // Whole seconds since boot, counting deep sleep; 3,725,400 ms becomes 3725.
                val uptimeSeconds = SystemClock.elapsedRealtime() / 1000
                val model: String = Build.MODEL
                // Reads the app's default preferences file, not the AppPrefs store, and missing
                // keys become empty strings.
                val sharedPreferences: SharedPreferences =
                    application.getSharedPreferences(application.packageName + "_preferences", Context.MODE_PRIVATE)
                val facebookDeepLink = sharedPreferences.getString("facebookDeepLink", "") ?: ""
                val fireBaseId = sharedPreferences.getString("fireBaseId", "") ?: ""
                val params = AnalyticsParams(
                    androidId, displayLanguage, diagonal, sdk, brand, uptimeSeconds,
                    fireBaseId, model, facebookDeepLink, uuid, downloadCode
                ).toString()
                // ConfigCopier type 0 copies the response's domain into the configuration and
                // keeps the old token when the response has no data.
                requestConfig(
                    appConfig,
                    ConfigFunction(initCustomer, 6, params),
                    ConfigCopier(appConfig, 0), "initCustomer"
                )
            } else {
                // Skips the initCustomer request and starts from the configuration as it is.
                Observable.just(appConfig).doOnNext(RequestHandler(19))
            }

        val emulate = LoadStep(this, 0)
        // Each stage returns Any?, so the cast relies on LoadStep types 0 to 3 always returning an
        // Observable.
        val emulated = source.flatMap { emulate(it) as Observable<AppConfiguration> }
        val check = LoadStep(this, 1)
        val checked = emulated.flatMap { check(it) as Observable<AppConfiguration> }
        val installed = LoadStep(this, 2)
        val withInstalled = checked.flatMap { installed(it) as Observable<AppConfiguration> }
        val bannedDomains = LoadStep(this, 3)
        // subscribeOn moves the subscription of the whole upstream chain, including the
        // initCustomer request, onto the io scheduler.
        val scheduled = withInstalled.flatMap { bannedDomains(it) as Observable<AppConfiguration> }.subscribeOn(Schedulers.io())
        val save = LoadStep(this, 4)
        val onError = LoadStep(this, 5)
        // Both handlers end in subject.onNext, so subject gets either the new or the last saved
        // configuration.
        scheduled.subscribe({ save(it) }, { onError(it) })
        // Returned before the chain finishes; the value arrives later, and because subject replays
        // its latest value, late subscribers still receive it.
        return subject
    }
}
