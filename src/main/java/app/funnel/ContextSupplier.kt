/*
 * Answers one context-backed query chosen by kind, so callers can hold one object and call it for
 * notification status, connectivity or a preferences store.
 */
package app.funnel

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.app.NotificationManagerCompat

// kind 0: notification check, 1: network check, 2 and others: shared preferences
class ContextSupplier(val context: Context, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> NotificationManagerCompat.from(context).areNotificationsEnabled()

        1 -> {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // A missing ConnectivityManager or no active network gives false rather than null.
            cm?.activeNetworkInfo?.isConnected == true
        }

        2 -> context.getSharedPreferences("funnel_shared_key", Context.MODE_PRIVATE)

        else -> context.getSharedPreferences("dexes", Context.MODE_PRIVATE)
    }
}
