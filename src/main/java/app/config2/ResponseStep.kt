package app.config2

import app.device.DeviceLog

/** Type 0 trims the url of a response, any other type logs it. */
internal class ResponseStep(private val loader: BaseConfigLoader, private val type: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (type) {
        0 -> (p1 as String).trim()
        else -> {
            DeviceLog.log(loader, "check() = $p1")
            Unit
        }
    }
}
