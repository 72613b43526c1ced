/*
 * Robolectric tests that drive the page web view's client and chrome client through their
 * callbacks and check what reaches the activity. Each test gets a fresh MainActivity, launched
 * against a Backend stub with a config that has a domain list and a link, and the web view that
 * activity ends up showing. Urls go through shouldOverrideUrlLoading by way of route; page, error,
 * file-chooser and permission callbacks are called directly. Work the client posts to the main
 * thread only shows up after idle has run the looper, so asserts on that work come after idle.
 */
package app.webview2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.errors.PageLoadException
import app.ui.contentLayout
import com.example.changehost.activity.launchMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubs.Backend
import tracking.TrackingManager

/**
 * JUnit builds a new instance for each test, so every test gets its own backend, activity and web
 * view from these field initializers.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeWebViewClientTest {
    /**
     * The backend must be running before the launch, because launchMainActivity sets its routes
     * and puts its domain in the start intent.
     */
    private val backend = Backend().start()
    private val activity = launchMainActivity(backend, """{"domains":["${backend.domain}"],"link":"${backend.domain}wp"}""").get()
    /**
     * The !! calls fail the test before it starts if launchMainActivity stopped polling before a
     * web view appeared.
     */
    private val view = activity.navigator!!.webViewSetup!!.components.getCurrentView()

    @After
    fun stopBackend() = backend.shutdown()

    /**
     * Under WebViewClient's contract, true means the client takes the url away from the web view,
     * and false lets the web view load it itself.
     */
    private fun route(url: String) = view.client.shouldOverrideUrlLoading(view, url)

    /**
     * Runs every task queued on the main looper, so work that the client or the tracking code
     * posts there has happened before the next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun orientationAndAccelerometerCommands() {
        // The type parameter "landscape" becomes SCREEN_ORIENTATION_LANDSCAPE on the activity, and
        // the command url is never loaded.
        assertTrue(route("appbridge://orientation?type=landscape"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        val manager = activity.getSystemService(SensorManager::class.java)
        // Robolectric's SensorManager has no accelerometer until one is added, so "start" would
        // have nothing to listen to without these two lines.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(manager).addSensor(sensor)
        // callbackName names the JavaScript function that will receive the readings.
        assertTrue(route("appbridge://accelerometer?message=start&callbackName=cb"))
        // Sends ten identical readings and then idles, so the readings the client gathers are
        // delivered before the check.
        val send = {
            repeat(10) {
                shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(1f, 2f, 3f)).build()
                )
            }
            idle()
        }
        send()
        val js = shadowOf(view).lastEvaluatedJavascript
        // All ten readings arrive in a single call, each as a three-value array:
        // cb([[1.0,2.0,3.0],…ten times…]).
        assertEquals("cb([" + List(10) { "[1.0,2.0,3.0]" }.joinToString(",") + "])", js)

        // "stop" unregisters the client's listener, so the shadow manager has no listeners left.
        assertTrue(route("appbridge://accelerometer?message=stop"))
        assertTrue(shadowOf(manager).listeners.isEmpty())
        send()
        // After stop the events reach no listener, so the last evaluated script is still the one
        // from before.
        assertEquals(js, shadowOf(view).lastEvaluatedJavascript)
    }

    @Test
    fun externalLinksStartTheirApps() {
        // Each call pops the next recorded started intent, and it gives null once none are left,
        // so every check consumes one intent.
        val started = { shadowOf(activity).nextStartedActivity }

        // mailto returns false but still starts an activity whose EXTRA_INTENT holds the
        // ACTION_SEND, which shows the send was wrapped in another intent.
        assertFalse(route("mailto:help@example.org"))
        val mail = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The address from the mailto url becomes the only entry of the EXTRA_EMAIL array.
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        // A tel: url becomes ACTION_DIAL with the same uri as its data.
        assertFalse(route("tel:123"))
        started().run { assertEquals(Intent.ACTION_DIAL, action); assertEquals(Uri.parse("tel:123"), data) }

        // No app handles the intent:// link, so its package is opened in the store.
        assertFalse(route("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        assertEquals(Uri.parse("market://details?id=com.example.scanner"), started().data)

        // An unknown custom scheme is opened with ACTION_VIEW on the unchanged uri, and the client
        // reports it as handled.
        assertTrue(route("bankapp://pay?sum=1"))
        started().run { assertEquals(Intent.ACTION_VIEW, action); assertEquals(Uri.parse("bankapp://pay?sum=1"), data) }

        // An https url stays in the web view: route returns false and no activity is started.
        assertFalse(route("https://example.org/page"))
        assertNull(started())

        // A malformed intent:// link, and phone and Telegram links where no app takes them, start nothing.
        assertTrue(route("intent://scan/#Intent;S.a=1"))
        // From here Robolectric throws ActivityNotFoundException for any intent that no activity
        // resolves, which gives the no-app case for the tel: and tg: urls below.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(route("tel:123"))
        assertTrue(route("tg://resolve?domain=news"))
        // None of the last three routed urls started an activity.
        assertNull(started())
    }

    @Test
    fun finishedPageGoesToTheTracking() {
        // The finished url reaches TrackingManager.urlSubject only after the looper runs, so idle
        // has to come before the assert.
        view.client.onPageFinished(view, "https://site.example/page")
        idle()
        assertEquals("https://site.example/page", TrackingManager.urlSubject.value)
    }

    @Test
    fun facebookLoginOpensTheOverlayAndBackClosesIt() {
        // The overlay is added as the last child of the content layout, so the child count and the
        // last child show whether it is open.
        val content = contentLayout(activity)
        val before = content.childCount
        // The login url is taken over, and the receiver parameter's https scheme is rewritten to
        // social before the overlay loads it.
        assertTrue(route("https://m.facebook.com/login.php?receiver=https://site.example/back"))
        // The cast fails the test if the new last child is not a WebViewContainer.
        val overlay = content.getChildAt(content.childCount - 1) as WebViewContainer
        assertEquals(before + 1, content.childCount)
        assertEquals(
            "https://m.facebook.com/login.php?receiver=social://site.example/back",
            shadowOf(overlay.webView).lastLoadedUrl
        )

        // Back with no overlay history closes it and hands back presses to the page again.
        assertEquals(true, view.client.backPressHandler!!.invoke())
        assertEquals(before, content.childCount)
        assertFalse(WebViewContainer.isShowing)
        assertNull(view.client.backPressHandler)
    }

    @Test
    fun mainFrame404AbortsThePage() {
        // A minimal WebResourceRequest that only differs in isForMainFrame, so the two calls below
        // compare subresource and main-frame errors.
        fun request(mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org/missing")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val notFound = WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null)
        // A 404 on a subresource returns normally.
        view.client.onReceivedHttpError(view, request(false), notFound)
        // The same 404 on the main frame throws PageLoadException straight out of the callback.
        assertThrows(PageLoadException::class.java) { view.client.onReceivedHttpError(view, request(true), notFound) }
    }

    @Test
    fun fileChooserAndCameraWaitForTheirPermissions() {
        // The chrome client comes from BridgeFragment, and the single() below fails unless exactly
        // one BridgeFragment is attached.
        val chrome = shadowOf(view).webChromeClient!!
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BridgeFragment>().single()
        var chosen: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Only the camera is missing: the chooser still waits for the permissions.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // True means the chooser took the callback and will call it later, after the permission
        // result.
        assertTrue(chrome.onShowFileChooser(view, { chosen = it }, params))
        // CAMERA is the first permission in the request the activity made.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.first())
        // The result is delivered with the request code 41 that the test uses for the chooser, an
        // empty permission array and one GRANTED result; after it, a chooser intent is started for
        // a result.
        fragment.onRequestPermissionsResult(41, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)
        val picked = Uri.parse("content://files/1")
        // A RESULT_OK answer under FILE_CHOOSER hands the picked uri to the callback as a
        // one-element array.
        fragment.onActivityResult(BridgeFragment.FILE_CHOOSER, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), chosen!!.toList())

        var denied = false
        // A page's camera request that only records whether deny() was called.
        val camera = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://example.org")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) = Unit
            override fun deny() { denied = true }
        }
        // The web request is not decided at once: it waits for the Android permission result.
        chrome.onPermissionRequest(camera)
        assertFalse(denied)
        // A DENIED result under request code 42 turns into deny() on the page's request.
        fragment.onRequestPermissionsResult(42, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied)
    }
}
