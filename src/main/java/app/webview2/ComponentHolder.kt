/*
 * Lazily builds and hands out the per-screen pieces for one activity and configuration: three web
 * view variants sharing one layout params object, the content view id, the launching package name
 * and a navigator. Only the variant picked by appConfiguration.logic is built through
 * getCurrentView, unless another one is read directly.
 */
package app.webview2

import android.app.Activity
import android.view.View
import app.webview3.CustomWebView
import app.webview3.RefererWebView
import app.webview3.YsWebView
import com.example.changehost.internal.core.data.AppConfiguration

class ComponentHolder(val activity: Activity, val appConfiguration: AppConfiguration) {
    val layoutParams by lazy(WebViewFactory.LAYOUT_PARAMS)
    val defaultView by lazy {
        CustomWebView(activity, appConfiguration).also {
            it.layoutParams = layoutParams
        }
    }
    val wpView by lazy {
        RefererWebView(activity, appConfiguration).also {
            it.layoutParams = layoutParams
        }
    }
    val ysView by lazy {
        YsWebView(activity, appConfiguration).also {
            it.layoutParams = layoutParams
        }
    }
    val contentViewId by lazy {
        activity
            .window
            .decorView
            .findViewById<View>(android.R.id.content)!!
            .id
    }
    val packageName by lazy {
        activity.intent.getStringExtra("APP_PACKAGE_NAME")
    }
    /**
     * Fixed on first read: "YS" gives ysView, "WP" gives wpView and any other value gives
     * defaultView, so later changes to logic are ignored.
     */
    private val selectedView: AppWebView by lazy {
        when (appConfiguration.logic) {
            "YS" -> ysView
            "WP" -> wpView
            else -> defaultView
        }
    }
    val navigator by lazy {
        ActivityNavigator(activity)
    }

    fun getCurrentView(): AppWebView {
        return selectedView
    }
}
