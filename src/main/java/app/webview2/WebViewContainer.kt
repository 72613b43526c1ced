/*
 * A FrameLayout carrying a WebView along with its overlay and back-press hooks, plus user-agent
 * state shared by all instances through the companion, where defaultUserAgent is filled in by
 * WebViewSetup and rewritten per URL.
 */
package app.webview2

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import app.changehost.worker.AppLambda

internal class WebViewContainer(context: Context) : FrameLayout(context) {
    var webView: WebView? = null
    var removeOverlay: (() -> Unit)? = null
    var backPressAction: AppLambda? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The back-press hook is dropped once the view leaves the window, so it must be set again
        // if the container is reattached.
        backPressAction = null
    }

    companion object {
        var isShowing = false
        internal var userAgentListener: ((Any?) -> Any?)? = null
        internal var customUserAgentEnabled: Boolean = false
        internal var defaultUserAgent: String? = null

        // Google sign-in gets a Chrome agent without the WebView marker, other pages an iPhone one
        fun rewriteUserAgent(originUrl: String): String? {
            val defaultUA = defaultUserAgent ?: return null
            return if (originUrl.startsWith("https://accounts.google.com")) {
                defaultUA
                    .replace("; wv", "")
                    .let {
                        val versionIndex = it.indexOf("Version/4.0 Chrome/")
                        // 19 is the length of the marker, so the range covers just the version,
                        // e.g. "Chrome/99.0.1 Mobile" becomes "Chrome/103.0.5060.71 Mobile"; a
                        // missing marker or missing trailing space leaves the string as is.
                        val startIndex = versionIndex + 19
                        val endIndex = it.indexOf(" ", startIndex) - 1
                        if (versionIndex != -1 && endIndex != -2) {
                            it.replaceRange(startIndex..endIndex, "103.0.5060.71")
                        } else it
                    }
            } else {
                // The first bracketed platform part is replaced whole, brackets and wv marker
                // included, e.g. "(Linux; Android 12; wv)".
                val startIndex = defaultUA.indexOfFirst { it.toString() == "(" }
                val endIndex = defaultUA.indexOfFirst { it.toString() == ")" }
                defaultUA.replaceRange(
                    startIndex..endIndex,
                    "(iPhone; Intel Mac OS X 12_3_1)"
                )
            }
        }

        /** The overlay's user agent for [url]; null keeps the default. */
        fun userAgentFor(url: String): String? = rewriteUserAgent(url)
    }
}
