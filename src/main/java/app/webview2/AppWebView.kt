package app.webview2

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView
import com.example.changehost.internal.core.data.AppConfiguration

/** The page's web view: JavaScript on, link routing by [client], every load with [getHeaderHashMap]. */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
abstract class AppWebView(activity: Activity, appConfig: AppConfiguration) : WebView(activity), BridgeWebView {
    @JvmField
    val client = BridgeWebViewClient(activity, appConfig)

    override val webView: WebView get() = this

    init {
        configure()
    }

    fun getClient(): BridgeWebViewClient = client

    abstract fun getHeaderHashMap(): HashMap<String, String>

    open fun configure() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = client
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url, getHeaderHashMap())
    }
}
