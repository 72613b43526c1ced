/*
 * Runs three configuration steps as one function object, chosen by kind. It can be called directly
 * or used as an Rx Function, whose apply requires a non-null result.
 */
package app.functions

import app.config2.AppConfigLoader
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.RequestData
import com.example.changehost.internal.server.WebService
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Kind 5 puts the url of a response into the configuration, kind 6 sends initCustomer to a domain,
 * kind 7 handles the WP check response.
 */
class ConfigFunction(private val target: Any?, private val kind: Int, private val arg: Any?) :
    (Any?) -> Any?, Function<Any, Any> {

    override fun apply(t: Any): Any = invoke(t)!!

    override fun invoke(p1: Any?): Any? = when (kind) {
        5 -> {
            val appConfig = target as AppConfiguration
            val data = arg as RequestData
            val url = p1 as String
            // An empty url keeps the configuration's own url. For example, url "" with domain d
            // only sets domen to d.
            if (url.isEmpty()) appConfig.copy(domen = data.domain) else appConfig.copy(url = url, domen = data.domain)
        }
        // p1 gives the web service its base url. target and arg become post's first two arguments,
        // with an empty map as the third.
        6 -> WebService(p1.toString()).api.post(target as String, arg as String, mapOf())
        else -> {
            val data = p1 as RequestData
            val response = (target as AppConfigLoader).handleResponse(data.response) as Observable<Any>
            // A kind 5 instance maps the url, with arg (the configuration) as its target and this
            // RequestData as its arg, so the request's domain is stored alongside the url.
            response.map(ConfigFunction(arg, 5, data))
        }
    }
}
