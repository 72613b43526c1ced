package app.device

import android.util.Log

/** Debug log of the app; the tag is the caller's class name. */
object DeviceLog {
    var logEnabled = true

    private fun tag(owner: Any?): String = (owner as? Class<*> ?: owner?.javaClass)?.simpleName ?: "DeviceLog"

    fun logDebug(owner: Any?, message: Any?) {
        if (logEnabled) Log.d(tag(owner), message.toString())
    }

    fun debug(owner: Any?, message: Any?) = logDebug(owner, message)

    fun log(owner: Any?, message: Any?) = logDebug(owner, message)

    fun error(message: Any?, owner: Any?) {
        if (logEnabled) Log.e(tag(owner), message.toString())
    }
}
