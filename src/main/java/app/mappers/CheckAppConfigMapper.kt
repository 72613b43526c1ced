/*
 * Maps a getInstalled response to a configuration stream in the same way that ConfigFunction kind
 * 7 maps a check response.
 */
package app.mappers

import app.config2.AppConfigLoader
import app.functions.ConfigFunction
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.RequestData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/** Kind 2: the getInstalled response, handled like a check response, into the configuration. */
class CheckAppConfigMapper(
    private val owner: AppConfigLoader,
    private val appConfig: AppConfiguration,
    private val data: RequestData,
    private val kind: Int
) : Function<RequestData, ObservableSource<AppConfiguration>> {
    /**
     * The kind 5 step gets the constructor's data, not t, so the domain stored in the
     * configuration is the one given at construction, while only t's response is read.
     */
    override fun apply(t: RequestData): ObservableSource<AppConfiguration> =
        (owner.handleResponse(t.response) as Observable<Any>).map(ConfigFunction(appConfig, 5, data)) as Observable<AppConfiguration>
}
