package app.errorhandler

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.changehost.R

/** Kind 0: ErrorActivity's page; kind 1: the login overlay's page. */
class PageWebViewClient(private val owner: Any?, private val kind: Int) : WebViewClient() {

    /**
     * Kind 1: the login's return to the rewritten "social" receiver is loaded as https in the overlay;
     * other links stay in the overlay.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (kind == 1 && url.startsWith("social://")) {
            view.loadUrl(url.replaceFirst("social://", "https://"))
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        when (kind) {
            // ErrorActivity: a finished load ends the pull-to-refresh spinner.
            0 -> (owner as Activity).findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }
    }
}
