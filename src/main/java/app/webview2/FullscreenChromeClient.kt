/*
 * Handles WebView chrome events for a BridgeFragment host. Fullscreen content is laid over the
 * activity's decor view with immersive flags, after saving the system UI flags and requested
 * orientation that onHideCustomView later restores, so show must come before hide. File chooser
 * and page media requests go through the host's runtime permission request when camera, microphone
 * or storage access is missing, leaving the pending callback or request on the host for it to
 * finish.
 */
package app.webview2

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

internal class FullscreenChromeClient(private val host: BridgeFragment) : WebChromeClient() {
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private var savedSystemUiVisibility: Int = 0
    private var savedOrientation: Int = 0

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // A second show while one view is up hides the current view and drops the new one, so two
        // custom views never stack.
        if (customView != null) {
            onHideCustomView()
            return
        }

        val activity = host.activity ?: return

        customView = view
        savedSystemUiVisibility = activity.window.decorView.systemUiVisibility
        savedOrientation = activity.requestedOrientation
        customViewCallback = callback

        (activity.window.decorView as FrameLayout).addView(
            customView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // Hides the status and navigation bars in immersive mode while keeping the layout stable;
        // the saved flags undo this on hide.
        activity.window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                )
    }

    override fun onHideCustomView() {
        val activity = host.activity ?: return

        (activity.window.decorView as FrameLayout).removeView(customView)
        customView = null
        activity.window.decorView.systemUiVisibility = savedSystemUiVisibility
        activity.requestedOrientation = savedOrientation
        // The callback is told only after the decor view is restored, then cleared so a repeated
        // hide cannot call it twice.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val activity = host.activity ?: return false

        // An earlier chooser still waiting gets null, which ends it as cancelled, before the new
        // callback replaces it.
        host.filePathCallback?.onReceiveValue(null)
        host.filePathCallback = filePathCallback

        val ctx = host.context ?: return true
        val permissionsDenied =
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

        if (permissionsDenied) {
            host.requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                41
            )
        } else {
            host.launchFileChooser()
        }
        // Returning true tells the WebView the callback stays with the host to be answered later.
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // Only requests that include video capture are handled; others are neither granted nor
        // denied here. With camera access held, every requested resource is granted, so a request
        // for video plus audio capture passes both.
        if (request?.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) == true) {
            val ctx = host.context ?: return
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                host.pendingPermissionRequest = request
                host.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    42
                )
            } else {
                request.grant(request.resources)
            }
        }
    }
}
