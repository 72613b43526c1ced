package app.changehost.worker

import app.config2.RemoteConfigLoader
import app.prefs.AppPrefs
import app.webview2.WebViewContainer

/**
 * Merged lambdas selected by [kind]: 9 gives RemoteConfigLoader its preferences, 14 is the login
 * overlay's back press (back in the overlay, else it closes; always handled).
 */
class AppLambda(private val kind: Int, private val owner: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        9 -> AppPrefs.getInstance((owner as RemoteConfigLoader).activity)
        14 -> (owner as WebViewContainer).run {
            if (webView?.canGoBack() == true) webView?.goBack() else removeOverlay?.invoke()
            true
        }
        else -> throw IllegalArgumentException("AppLambda kind $kind")
    }
}
