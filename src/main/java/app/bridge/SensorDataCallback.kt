package app.bridge

import android.webkit.WebView
import app.callback.CallbackPayload
import app.sensor.AccelerometerHandler

/** Kind 9: hands the accelerometer stream's payload to the page's JavaScript callback. */
class SensorDataCallback(
    private val handler: AccelerometerHandler,
    private val kind: Int,
    private val view: WebView
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        handler.sendResult(view, (p1 as CallbackPayload).data)
        return Unit
    }
}
