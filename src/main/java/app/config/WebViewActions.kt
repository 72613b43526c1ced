/*
 * Performs a no-argument WebView action chosen by kind: back navigation, pausing or resuming the
 * current view along with cookie syncing, or, for other kinds, returning the AppPrefs instance.
 */
package app.config

import android.webkit.CookieSyncManager

import app.prefs.AppPrefs

import kotlin.jvm.internal.Lambda

class WebViewActions(val host: ProviderLauncher, val kind: Int)
    : Lambda<Any?>(0), () -> Any? {

    /**
     * Kinds 0 to 2 do nothing when webViewSetup or its components are null.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            host.webViewSetup?.components?.apply {
                // A true handler result consumes the back press; a null handler or result counts
                // as false, so the view goes back in its own history when it can.
                val handleBack = getCurrentView().getClient().backPressHandler?.invoke() as Boolean? ?: false
                if (!handleBack && getCurrentView().canGoBack()) getCurrentView().goBack()
            }
            Unit
        }
        1 -> {
            host.webViewSetup?.components?.apply {
                CookieSyncManager.createInstance(activity).stopSync()
                getCurrentView().onPause()
            }
            Unit
        }
        2 -> {
            host.webViewSetup?.components?.apply {
                CookieSyncManager.createInstance(activity).startSync()
                getCurrentView().onResume()
            }
            Unit
        }
        else -> AppPrefs.getInstance(host.activity.applicationContext)
    }
}
