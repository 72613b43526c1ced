package app.changehost.worker

import android.app.Activity
import android.webkit.WebView
import androidx.activity.result.ActivityResultCallback
import app.device.DeviceLog
import app.webview2.ComponentHolder
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.changehost.R

class DispatchTask(private val kind: Int, private val owner: Any?) : SwipeRefreshLayout.OnRefreshListener,
    ActivityResultCallback<Boolean> {

    /** Kind 8: MainActivity's notification permission answer, only logged. */
    override fun onActivityResult(result: Boolean?) {
        DeviceLog.logDebug(owner, "notification permission granted = $result")
    }

    override fun onRefresh() {
        when (kind) {
            // Pull to refresh on ErrorActivity reloads its page.
            13 -> (owner as Activity).findViewById<WebView>(R.id.webView)?.reload()
            // Pull to refresh on the page reloads it; the finished page ends the spinner.
            18 -> (owner as ComponentHolder).getCurrentView().reload()
            else -> throw IllegalArgumentException("DispatchTask kind $kind")
        }
    }
}
