package compat

import android.app.NotificationManager

/** Hands notifications to Google Play services (its proxy) or takes them back. */
object NotificationDelegateHelper {
    @JvmStatic
    fun enableDelegate(manager: NotificationManager) {
        manager.notificationDelegate = "com.google.android.gms"
    }

    @JvmStatic
    fun disableDelegate(manager: NotificationManager) {
        manager.notificationDelegate = null
    }
}
