package app.config2

import app.functions.ConfigFunction
import app.identity.RequestHandler
import app.mappers.CheckAppConfigMapper
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.RequestData

/**
 * Type 0 handles check responses. Any other type handles getInstalled responses.
 */
internal class ResponseHandler(
        private val owner: AppConfigLoader,
        private val appConfig: AppConfiguration,
        private val type: Int
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        // Both types require RequestData; any other input throws ClassCastException.
        val data = o as RequestData
        return when (type) {
            0 -> {
                val response = owner.handleResponse(data.response)
                // The same data goes to ConfigFunction along with the handled response.
                D3.n_2(response, ConfigFunction(appConfig, 5, data), 1)
            }
            else -> {
                val source: s3.c_2<RequestData> =
                        D3.p_2(s3.c_2.d(data), RequestHandler(22), y3.b_2.d, y3.b_2.c)
                source.c(CheckAppConfigMapper(owner, appConfig, data, 2))
            }
        }
    }
}
