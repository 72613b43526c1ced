package app.util

import app.device.DeviceLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/** The app's run-after-delay helper: [block] runs on the main thread, what it throws is logged. */
object DelayedRunner {
    fun runAfter(delayMillis: Long, block: () -> Any?) {
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe({ block() }, { DeviceLog.error(it, this) })
    }
}
