package app.request

import app.device.DeviceLog
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref

/** Kind 10: the answer to a funnel send, logged and passed on. */
class RequestCallback(val payload: String, val kind: Int, val timeRef: Ref.LongRef) : Function<Any, Any> {
    override fun apply(response: Any): Any {
        DeviceLog.logDebug(this, "funnel sent $payload (${timeRef.element})")
        return response
    }
}
