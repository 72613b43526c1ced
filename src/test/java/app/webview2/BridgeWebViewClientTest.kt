package app.webview2

import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.appcompat.app.AppCompatActivity
import app.errors.PageLoadException
import app.ui.contentLayout
import app.webview3.CustomWebView
import com.example.changehost.R
import com.example.changehost.internal.core.data.AppConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class BridgeWebViewClientTest {
    private val config = AppConfiguration(
        "ref", null, listOf(), null, null, null, null, token = "token", fireBaseToken = null,
        applicationId = "com.example.changehost", applicationVersion = "1", isDebug = false, postfix = null,
        logic = "SMEN"
    )
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    private val activity: AppCompatActivity = controller.get().also { it.setTheme(R.style.AppTheme); controller.setup() }
    private val view = CustomWebView(activity, config).also { activity.setContentView(it) }

    private fun route(url: String) = view.client.shouldOverrideUrlLoading(view, url)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun orientationAndAccelerometerCommands() {
        assertTrue(route("appbridge://orientation?type=landscape"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        val manager = activity.getSystemService(SensorManager::class.java)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(manager).addSensor(sensor)
        assertTrue(route("appbridge://accelerometer?message=start&callbackName=cb"))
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
        assertEquals("cb([" + List(10) { "[1.0,2.0,3.0]" }.joinToString(",") + "])", js)

        assertTrue(route("appbridge://accelerometer?message=stop"))
        assertTrue(shadowOf(manager).listeners.isEmpty())
        send()
        assertEquals(js, shadowOf(view).lastEvaluatedJavascript)
    }

    @Test
    fun externalLinksStartTheirApps() {
        view.client.navigator = ToolbarView(activity)
        val started = { shadowOf(activity).nextStartedActivity }

        assertFalse(route("mailto:help@example.org"))
        val mail = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        assertFalse(route("tel:123"))
        started().run { assertEquals(Intent.ACTION_DIAL, action); assertEquals(Uri.parse("tel:123"), data) }

        // No app handles the intent:// link, so its package is opened in the store.
        assertFalse(route("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        assertEquals(Uri.parse("market://details?id=com.example.scanner"), started().data)

        assertTrue(route("bankapp://pay?sum=1"))
        started().run { assertEquals(Intent.ACTION_VIEW, action); assertEquals(Uri.parse("bankapp://pay?sum=1"), data) }

        assertFalse(route("https://example.org/page"))
        assertNull(started())
    }

    @Test
    fun facebookLoginOpensTheOverlayAndBackClosesIt() {
        val content = contentLayout(activity)
        val before = content.childCount
        assertTrue(route("https://m.facebook.com/login.php?receiver=https://site.example/back"))
        val overlay = content.getChildAt(content.childCount - 1) as WebViewContainer
        assertEquals(before + 1, content.childCount)
        assertEquals(
            "https://m.facebook.com/login.php?receiver=social://site.example/back",
            shadowOf(overlay.webView).lastLoadedUrl
        )

        // Back with no overlay history closes it and hands back presses to the page again.
        assertEquals(true, view.client.backPressResult!!.invoke())
        assertEquals(before, content.childCount)
        assertFalse(WebViewContainer.isShowing)
        assertNull(view.client.backPressResult)
    }

    @Test
    fun mainFrame404AbortsThePage() {
        fun request(mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org/missing")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val notFound = WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null)
        view.client.onReceivedHttpError(view, request(false), notFound)
        assertThrows(PageLoadException::class.java) { view.client.onReceivedHttpError(view, request(true), notFound) }
    }
}
