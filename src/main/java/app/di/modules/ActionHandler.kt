package app.di.modules

import app.config2.RemoteConfigLoader
import app.device.DeviceLog
import com.example.changehost.internal.core.data.AppConfiguration

/** Kind 4: when get-app-config fails, RemoteConfigLoader goes on with the last saved configuration. */
class ActionHandler(private val owner: Any?, private val kind: Int, private val value: Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        DeviceLog.log(owner, "RemoteConfigLoader NEW CONFIG error = $p1")
        val loader = owner as RemoteConfigLoader
        return (value as AppConfiguration).copy(application = loader.activity.application)
    }
}
