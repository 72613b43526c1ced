/*
 * Acts as a one-argument callback over an AnalyticsManager, with its behaviour chosen by kind.
 * Kind 0 ignores the argument and records a flag in shared preferences. Any other kind treats the
 * argument as a Throwable and logs its message.
 */
package app.analytics

import app.device.DeviceLog
import functions.ActionHandler
import kotlin.jvm.internal.Lambda
import result.Done

class AnalyticsLambda(
    @JvmField val analytics: AnalyticsManager,
    @JvmField val kind: Int
) : Lambda<Any?>(1), ActionHandler {

    override fun invoke(o: Any?): Any? {
        val done = Done.INSTANCE
        val analyticsSdk = this.analytics
        when (kind) {
            0 -> {
                // Marks in the app's default preferences that the host call has been made.
                val context = analyticsSdk.context
                val preferences = context.getSharedPreferences(context.packageName + "_preferences", 0)
                preferences.edit().putBoolean("guest_call_ahost", true).apply()
                return done
            }
            else -> {
                // For any kind other than 0, the argument has to be a Throwable, or this cast
                // throws ClassCastException.
                val th = o as Throwable
                DeviceLog.logDebug(analyticsSdk, "AnalyticManager error = " + th.localizedMessage)
                return done
            }
        }
    }
}
