package config

import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable

/** Loader of the YS logic: its url is the config's ys_url, the url providers go on from there. */
class YsProvider(private val owner: LogicRouteProvider, private val appConfiguration: AppConfiguration) : ConfigProvider {
    override fun invoke(): Observable<AppConfiguration> =
        Observable.just(appConfiguration.copy(url = appConfiguration.params?.ysUrl ?: appConfiguration.url))
}
