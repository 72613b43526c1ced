package app.errorhandler

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.changehost.R

class PageWebViewClient(private val owner: Any?, private val kind: Int) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        when (kind) {
            // ErrorActivity: a finished load ends the pull-to-refresh spinner.
            0 -> (owner as Activity).findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }
    }
}
