package app.bootstrap

import android.app.Activity
import android.webkit.WebView
import com.example.changehost.R

class DispatchLambda(private val kind: Int, private val owner: Any?) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            // ErrorActivity's page runs with JavaScript and DOM storage once a config is observed.
            5 -> (owner as Activity).findViewById<WebView>(R.id.webView)?.settings?.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            else -> throw IllegalArgumentException("DispatchLambda kind $kind")
        }
    }
}
