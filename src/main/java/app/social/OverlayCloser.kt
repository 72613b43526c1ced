package app.social

import android.view.ViewGroup
import app.webview2.BridgeWebViewClient
import app.webview2.WebViewContainer

/** Kind 6: closes the login overlay and hands back presses to the page again. */
internal class OverlayCloser(
    private val client: BridgeWebViewClient,
    private val kind: Int,
    private val container: WebViewContainer
) : () -> Unit {
    override fun invoke() {
        (container.parent as? ViewGroup)?.removeView(container)
        WebViewContainer.isShowing = false
        client.backPressHandler = null
    }
}
