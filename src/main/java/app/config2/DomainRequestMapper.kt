/*
 * Maps a value for one base URL, with the mode choosing the step: it builds a success or error
 * RequestData, issues a GET request, appends an encoded path to the base URL, or writes the URL
 * into an AppConfiguration.
 */
package app.config2

import app.network.ApiHeaders
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.RequestData
import com.example.changehost.internal.server.ServerResponse
import com.example.changehost.internal.server.WebService
import retrofit2.HttpException
import java.net.URLEncoder

class DomainRequestMapper(
    private val baseUrl: String,
    private val mode: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (mode) {
        0 -> {
            RequestData(
                domain = baseUrl,
                response = p1 as ServerResponse,
                isError = !p1.status
            )
        }
        1 -> {
            RequestData(
                domain = baseUrl,
                errorText = p1.toString(),
                code = (p1 as? HttpException)?.code(),
                isError = true
            )
        }
        2, 4 -> {
            WebService(p1.toString()).api
                .get(baseUrl, ApiHeaders.json)
        }
        3 -> {
            WebService(p1.toString()).api
                .get(baseUrl, ApiHeaders.plainText)
        }
        5, 6 -> {
            baseUrl + URLEncoder.encode(p1.toString().removePrefix(baseUrl), Charsets.UTF_8.name())
        }
        else -> {
            p1 as AppConfiguration
            // An empty base URL returns the configuration unchanged.
            if (baseUrl.isNotEmpty()) {
                val params = p1.params?.copy(domen = baseUrl)
                p1.copy(params = params, domen = baseUrl)
            } else p1
        }
    }
}
