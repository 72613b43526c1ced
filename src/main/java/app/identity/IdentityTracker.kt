/*
 * Holds one shared CryptoProvider and logs each YS request's outcome at debug level through
 * DeviceLog.
 */
package app.identity

import app.device.DeviceLog
import com.example.changehost.internal.providers.CryptoProvider

object IdentityTracker {
    val cipher = CryptoProvider()

    fun onResult(request: String, success: Boolean) {
        DeviceLog.logDebug(this, "YS $request request result $success")
    }
}
