package app.webview3

import android.annotation.SuppressLint
import android.app.Activity
import app.headers.HeaderFactory
import app.webview2.AppWebView
import com.example.changehost.internal.core.data.AppConfiguration

@SuppressLint("ViewConstructor")
class YsWebView(
    private val activity: Activity,
    private val appConfig: AppConfiguration
) : AppWebView(activity, appConfig) {
    override fun getHeaderHashMap(): HashMap<String, String> =
        HeaderFactory.create(appConfig, activity.intent.getStringExtra("APP_PACKAGE_NAME"))
}
