package app.identity

import app.device.DeviceLog
import app.storage.YsStore
import com.example.changehost.internal.server.yellow.response.AnalyticResultYs

/**
 * [kind] 1 stores the user id and reports the result; 0 and any other value return [request]
 * unchanged.
 */
class GuidSaver(val request: Request, val kind: Int) : (Any) -> Any {
    override fun invoke(
        obj: Any
    ): Any {
        return when (kind) {
            0 -> request
            1 -> (obj as AnalyticResultYs).let {
                // Remember the user id once the server accepted it
                if (it.result) {
                    val userId = request.userId
                    val preferences = YsStore.preferences
                    if (preferences == null) {
                        DeviceLog.logDebug(YsStore, "YS store not init incorrect project type")
                    } else {
                        val editor = preferences.edit()
                        editor.putString("ys_guid_send", userId)
                        // commit() writes synchronously, so the id is on disk before the result is
                        // reported.
                        editor.commit()
                    }
                }
                // Reported whether or not the server accepted the id.
                IdentityTracker.onResult("guid", it.result)
                Unit
            }
            else -> request
        }
    }
}
