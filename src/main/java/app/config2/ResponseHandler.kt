/*
 * Turns the RequestData emitted by requestConfig into an Observable of further results. Type 0,
 * used by the check step, passes the response through owner.handleResponse and maps it with
 * ConfigFunction; any other type, used by getInstalled, passes the data through RequestHandler(22)
 * and flatMaps it with CheckAppConfigMapper.
 */
package app.config2

import app.functions.ConfigFunction
import app.identity.RequestHandler
import app.mappers.CheckAppConfigMapper
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.RequestData
import io.reactivex.rxjava3.core.Observable

internal class ResponseHandler(
        private val owner: AppConfigLoader,
        private val appConfig: AppConfiguration,
        private val type: Int
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val data = o as RequestData
        return when (type) {
            0 -> {
                // A null response makes handleResponse throw NullPointerException.
                val response = owner.handleResponse(data.response)
                (response as Observable<Any>).map(ConfigFunction(appConfig, 5, data))
            }
            else -> {
                val source: Observable<RequestData> =
                        Observable.just(data).doOnNext(RequestHandler(22))
                source.flatMap(CheckAppConfigMapper(owner, appConfig, data, 2))
            }
        }
    }
}
