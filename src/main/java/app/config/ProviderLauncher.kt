package app.config

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.webview2.WebViewSetup
import com.example.changehost.internal.core.data.AppConfiguration
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Runs the config pipeline: get-app-config, application, logic, the logic's loader, the url
 * providers, then the web view ([start]); [open] shows a url given later.
 */
class ProviderLauncher(
    val activity: Activity,
    val configJson: String,
    val errorListener: MutableLiveData<Any?>
) {
    internal var webViewSetup: WebViewSetup? = null
    var appConfiguration: AppConfiguration? = null
    private var disposable: Disposable? = null

    @Suppress("UNCHECKED_CAST")
    fun start(activity: Activity, configuration: AppConfiguration) {
        disposable = Observable.just(configuration)
            .flatMap { ActivityLambda(activity, 2).invoke(it) as Observable<AppConfiguration> }
            .map { ConfigLambda(this, 0).invoke(it) as AppConfiguration }
            .flatMap { ConfigLambda(this, 1).invoke(it) as Observable<AppConfiguration> }
            .flatMap { ConfigLambda(this, 5).invoke(it) as Observable<AppConfiguration> }
            .flatMap { ConfigLambda(this, 2).invoke(it) as Observable<AppConfiguration> }
            .take(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { ActivityLambda(activity, 4).invoke(it) }
            .subscribe({ ConfigLambda(this, 3).invoke(it) }, { errorListener.postValue(it) })
    }

    /** Shows [url] in a new web view with the launch configuration. */
    fun open(url: String) {
        val configuration = GsonBuilder()
            .registerTypeAdapter(AppConfiguration::class.java, AppConfiguration.getAdapter(activity))
            .create()
            .fromJson(configJson, AppConfiguration::class.java)
        ConfigLambda(this, 4).invoke(ConfigLambda(this, 0).invoke(configuration.copy(url = url)))
    }

    /** The configuration with its url trimmed of the blanks a redirect may add. */
    fun rewriteRedirectUrl(configuration: AppConfiguration): AppConfiguration =
        configuration.copy(url = configuration.url.trim())
}
