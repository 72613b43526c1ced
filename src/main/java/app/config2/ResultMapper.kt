/*
 * Adapts an optional callback by mode: mode 0 passes a RequestData to it and expects an
 * ObservableSource back, and any other mode passes a CallbackPayload and returns Unit.
 */
package app.config2

import app.callback.CallbackPayload
import com.example.changehost.internal.server.RequestData
import io.reactivex.rxjava3.core.ObservableSource

internal class ResultMapper(
    private val callback: ((Any?) -> Any?)?,
    private val mode: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> {
                // Mode 0 requires a callback; a null callback throws here.
                callback!!(p1 as RequestData) as ObservableSource<*>?
            }
            else -> {
                val payload = p1 as CallbackPayload?
                if (payload != null) {
                    callback?.invoke(payload)
                }
                Unit
            }
        }
    }
}
