package app.webview2

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import androidx.fragment.app.Fragment

/**
 * Holds no view: it gives [webView] its [FullscreenChromeClient] and answers the file chooser and
 * the permissions the page asks for (41 file chooser, 42 camera).
 */
class BridgeFragment : Fragment() {
    var webView: AppWebView? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var pendingPermissionRequest: PermissionRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView?.webChromeClient = FullscreenChromeClient(this)
    }

    fun launchFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CHOOSER) {
            val picked = data?.data
            filePathCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK && picked != null) arrayOf(picked) else null)
            filePathCallback = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        when (requestCode) {
            41 -> if (granted) launchFileChooser() else {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
            42 -> {
                val request = pendingPermissionRequest
                if (granted) request?.grant(request.resources) else request?.deny()
                pendingPermissionRequest = null
            }
        }
    }

    companion object {
        const val FILE_CHOOSER = 40
    }
}
