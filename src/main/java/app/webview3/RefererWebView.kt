/*
 * WebView whose headers start as the HeaderProvider set, built lazily once, and are replaced after
 * every loadUrl: loading page X leaves the map holding only Referer mapped to X, and the next load
 * replaces that with its own URL.
 */
package app.webview3

import android.annotation.SuppressLint
import android.app.Activity
import app.webview2.AppWebView
import com.example.changehost.internal.core.data.AppConfiguration

@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
class RefererWebView(
    activity: Activity,
    appConfig: AppConfiguration
) : AppWebView(activity, appConfig) {
    private val headers: Lazy<HashMap<String, String>> = lazy {
        HeaderProvider(
            appConfig = appConfig,
            activity = activity,
        ).invoke()
    }

    override fun getHeaderHashMap(): HashMap<String, String> = headers.value

    override fun loadUrl(url: String) {
        // Clearing happens only after super.loadUrl returns, so anything the base call reads from
        // getHeaderHashMap sees the previous contents.
        super.loadUrl(url)
        // The loaded URL becomes the only extra header (Referer) for later requests
        getHeaderHashMap().clear()
        getHeaderHashMap()["Referer"] = url
    }
}
