package app.bootstrap

import android.app.Activity
import android.webkit.WebView
import app.webview2.ComponentHolder
import com.example.changehost.R

class DispatchLambda(private val kind: Int, private val owner: Any?) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            // ErrorActivity's page runs with JavaScript and DOM storage once a config is observed.
            5 -> (owner as Activity).findViewById<WebView>(R.id.webView)?.settings?.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            // The page's user agent, set by the login overlay.
            13 -> (owner as ComponentHolder).getCurrentView().settings.userAgentString = value as String?
            else -> throw IllegalArgumentException("DispatchLambda kind $kind")
        }
    }
}
