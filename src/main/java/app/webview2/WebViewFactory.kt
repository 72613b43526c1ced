package app.webview2

import android.view.ViewGroup

object WebViewFactory {
    val LAYOUT_PARAMS: () -> ViewGroup.LayoutParams = {
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
