package app.icon

import app.device.DeviceLog
import app.icons.IconController
import app.result.LoadFailure
import com.example.changehost.internal.core.data.NewEntity
import com.example.changehost.internal.core.data.isValidDate
import io.reactivex.rxjava3.core.Observable

/**
 * The get-news steps of WebViewSetup by [kind]: 4 keeps the entries whose date range holds, 0
 * switches the icon by the result, 6 hands the result on, the others log.
 */
class IconHandler(private val controller: IconController, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        4 -> (value as List<*>).filterIsInstance<NewEntity>().filter { it.isValidDate() }
        6 -> Observable.just(value!!)
        0 -> {
            controller.switchIcon(value !is LoadFailure)
            Observable.just(value!!)
        }
        else -> DeviceLog.logDebug(controller, "ICON step $kind: $value")
    }
}
