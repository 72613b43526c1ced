package app.notify

import android.os.Handler
import android.os.Looper
import app.update.AppUpdater

/** Listener of the update: kind 11 goes on with the launch (ActivityInitializer) on the main thread. */
class UpdateFinishedListener(private val kind: Int, private val callback: Function0<*>) : AppUpdater.UpdateListener {
    override fun onUpdateFinished() {
        Handler(Looper.getMainLooper()).post { callback.invoke() }
    }
}
