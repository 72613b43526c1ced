/*
 * Routes cancellation, completion and failure callbacks to the same handling: each logs a debug
 * message tagged with owner, including the task or exception where one is given, then calls
 * owner.p().
 */
package app.firebase

import app.device.DeviceLog
import t2.c_2
import t2.d_2
import t2.e
import t2.p_2

class FirebaseTaskListener(private val owner: FirebaseTokenOwner) :
    c_2, d_2, e {
    override fun b() {
        DeviceLog.logDebug(owner, "error firebase = addOnCanceledListener")

        owner.p()
    }

    override fun d(task: p_2) {
        DeviceLog.logDebug(owner, "error firebase = addOnCompleteListener $task")

        owner.p()
    }

    override fun e(exception: Exception) {
        DeviceLog.logDebug(owner, "error firebase = addOnFailureListener $exception")

        owner.p()
    }
}
