package app.identity

import app.device.DeviceLog
import app.storage.YsStore
import com.example.changehost.internal.server.yellow.response.AnalyticResultYs

/**
 * [source] 1 stores the user id and reports the result; 0 and any other value return [value]
 * unchanged.
 */
class GuidSaver(val value: Request, val source: Int) : (Any) -> Any {
    override fun invoke(
        obj: Any
    ): Any {
        val r = this.value

        return when (source) {
            0 -> r
            1 -> (obj as AnalyticResultYs).let {
                // Remember the user id once the server accepted it
                if (it.result) {
                    val userId = r.userId
                    val preferences = YsStore.prefResult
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
            else -> r
        }
    }
}
