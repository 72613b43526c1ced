package app.dispatch

import android.database.Cursor
import android.graphics.drawable.Animatable
import android.util.Log
import app.device.DeviceLog
import app.identity.HexFormatter
import app.identity.ResponseUtils
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.WebService
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Function3

/**
 * Shared callback implementation; [branch] selects the behaviour each call runs.
 * The Firebase component, transport-database and remote-config members (g, s, f, d, b, e and the
 * SQLite branch 8) stay in library/TaskDispatcher.kt, out of the build: no code here calls them.
 */
class TaskDispatcher(@JvmField val branch: Int) : Consumer<Any>, Function<Any, Any>,
    Function3<Any, Any, Any, Any> {

    override fun accept(value: Any) {
        when (branch) {
            11 -> {
                Log.i("ProgressSend", "animation tick ")
            }
            // value must be an Animatable, or the cast throws.
            12 -> (value as Animatable).start()
            23 -> Log.d("GENERATOR_DEX", "AppConfigurationProvider as data - $value")
            28 -> {
                DeviceLog.logDebug(ResponseUtils.SUCCESS_LOG_TAG, "Success send ys request")
            }
            else -> {
                // Every branch other than 11, 12, 23 and 28 lands here and logs as an error.
                DeviceLog.logDebug(ResponseUtils.SUCCESS_LOG_TAG, "Error send ys request $value")
            }
        }
    }

    override fun apply(cursor: Any): Any {
        when (branch) {
            // True only when the cursor has at least one row.
            9 -> return (cursor as Cursor).count > 0
            22 -> {
                return (cursor as AppConfiguration).domains!!
            }
            25 -> {
                return WebService().api.sendAnalytics(cursor as String)
            }
            else -> return HexFormatter.trackingInputs.invoke(cursor)
        }
    }

    override fun apply(t1: Any, t2: Any, t3: Any): Any = apply(arrayOf(t1, t2, t3))
}
