/*
 * WebView that supplies HeaderProvider headers and logs its user agent once the base configuration
 * has run. The map is built on the first getHeaderHashMap call and the same instance is returned
 * afterward, so changes made through it persist.
 */
package app.webview3

import android.annotation.SuppressLint
import android.app.Activity
import app.device.DeviceLog
import app.webview2.AppWebView
import com.example.changehost.internal.core.data.AppConfiguration

@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
class CustomWebView(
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

    override fun configure() {
        super.configure()
        DeviceLog.logDebug(this, "CustomWebView userAgentString = ${settings.userAgentString}")
    }


}
