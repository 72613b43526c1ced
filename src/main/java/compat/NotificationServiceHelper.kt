/*
 * Gets the system NotificationManager from a context, typed loosely as Any?.
 */
package compat

import android.app.NotificationManager
import android.content.Context

object NotificationServiceHelper {
    @JvmStatic
    fun getNotificationService(context: Context): Any? = context.getSystemService(NotificationManager::class.java)
}
