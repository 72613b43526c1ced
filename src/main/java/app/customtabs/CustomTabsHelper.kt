/*
 * Both client and session are null until the service is bound through connection, and they become
 * null again after a disconnect, so callers must check them before each use.
 */
package app.customtabs

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

/** The browser's Custom Tabs service: once bound through [connection], its client and a session. */
class CustomTabsHelper(activity: Activity) {
    val context: Context? = activity
    var client: CustomTabsClient? = null
    var session: CustomTabsSession? = null

    val connection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            this@CustomTabsHelper.client = client
            // Asks the browser to warm up before the session is made, so a tab opened later can
            // start faster.
            client.warmup(0)
            session = client.newSession(null)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            client = null
            session = null
        }
    }
}
