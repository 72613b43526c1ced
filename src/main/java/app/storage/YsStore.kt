package app.storage

import android.content.SharedPreferences
import app.device.DeviceLog
import java.util.UUID

/** The YS preferences (ys_store_key), set up by ActivityInitializer for a YS config. */
object YsStore {
    var preferences: SharedPreferences? = null

    /** The install's YS id, made once and kept; null while the store is not set up. */
    fun getId(): String? {
        val prefs = preferences
        if (prefs == null) {
            DeviceLog.logDebug(this, "YS store not init incorrect project type")
            return null
        }
        prefs.getString("ys_store_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString("ys_store_id", id).commit()
        return id
    }
}
