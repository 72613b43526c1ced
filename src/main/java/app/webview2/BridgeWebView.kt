package app.webview2

import android.webkit.WebView

/** A web view that can load its current url again. */
interface BridgeWebView : WebViewInterface {
    val webView: WebView

    fun loadUrl(url: String)
}
