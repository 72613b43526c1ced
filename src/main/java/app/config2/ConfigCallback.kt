/*
 * Handles values from the remote config stream, with the mode choosing the job: mode 0 only logs
 * the value, and any other mode stores the configuration as JSON in shared preferences under
 * "appConfiguration".
 */
package app.config2

import app.device.DeviceLog
import app.prefs.AppPrefs
import com.example.changehost.internal.core.data.AppConfiguration
import com.google.gson.Gson

internal class ConfigCallback(
    private val loader: RemoteConfigLoader,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                DeviceLog.log(loader, "RemoteConfigLoader NEW CONFIG = $p1")
            }
            else -> {
                // This cast is unchecked, so any value that is not an AppConfiguration throws
                // ClassCastException.
                val configuration = p1 as AppConfiguration
                val configJson = Gson().toJson(configuration)
                DeviceLog.log(loader, "RemoteConfigLoader save config JSON  = $configJson")
                (loader.preferences.value as AppPrefs).sharedPreferences().edit().putString("appConfiguration", configJson).apply()
            }
        }
    }
}
