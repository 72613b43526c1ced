package app.handlers

import app.device.DeviceLog

/** Kind 12: an error of the accelerometer stream is logged; the stream ends with it. */
class StreamErrorHandler(private val kind: Int, private val stream: Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        DeviceLog.error(p1, stream)
        return Unit
    }
}
