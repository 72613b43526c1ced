package app.url

import android.app.Activity
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable

/** Tokens whose url is used as it is, with the app params appended. */
internal class PresetUrlProvider(activity: Activity, configuration: AppConfiguration) :
    BaseUrlProvider(activity, configuration) {

    override fun buildValidUrl(rawUrl: String): Observable<String> =
        Observable.just(appendParams(rawUrl, LinkedHashMap(appParams)))
}
