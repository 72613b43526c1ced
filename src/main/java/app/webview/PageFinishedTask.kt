package app.webview

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.webview2.BridgeWebViewClient
import com.example.changehost.activity.MainActivity

/**
 * Kind 3: after a page finished, the page counts as responding, its url goes to MainActivity's url
 * events (the YS tracking), the spinner stops and cookies are saved.
 */
class PageFinishedTask(
    private val client: BridgeWebViewClient,
    private val url: String,
    private val view: WebView,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        client.pageResponded = true
        (client.activity as? MainActivity)?.getMainViewModel()?.urlEvents?.value = url
        (view.parent as? SwipeRefreshLayout)?.isRefreshing = false
        CookieManager.getInstance().flush()
    }
}
