/*
 * Robolectric tests of ErrorActivity. open saves a config with a url through ConfigManager, builds
 * the activity, and waits up to five seconds for its web view to load something. The tests then
 * check the loaded page, the pull-to-refresh reload, the error text taken from the intent, and
 * that a finished page stops the refresh spinner.
 */
package com.example.changehost.errorhandler

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.changehost.worker.ConfigManager
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorActivityTest {

    private fun open(intent: Intent? = null): ErrorActivity {
        // The config has to be saved before the activity is built, because the activity's page is
        // the url in this saved config.
        ConfigManager(RuntimeEnvironment.getApplication())
            .saveApiAppConfig(JsonObject().apply { addProperty("url", "https://example.org/error") })
        // Without an intent, Robolectric builds a default one for the activity.
        val controller = if (intent == null) Robolectric.buildActivity(ErrorActivity::class.java)
        else Robolectric.buildActivity(ErrorActivity::class.java, intent)
        val activity = controller.setup().get()
        // Polls up to 5 s, idling the main looper each round, and returns even when nothing
        // loaded, so the callers' asserts report that case.
        val deadline = System.currentTimeMillis() + 5_000
        while (shadowOf(activity.binding.webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    @Test
    fun showsConfigPageAndPullToRefreshReloadsIt() {
        val activity = open()
        val webView = activity.binding.webView
        assertEquals("https://example.org/error", shadowOf(webView).lastLoadedUrl)
        // Without an error extra, the text view stays GONE.
        assertEquals(View.GONE, activity.binding.textView.visibility)

        val swipe = activity.binding.swipeRefreshLayout
        // The listener is only held in a private field, so reflection fetches it and onRefresh
        // stands in for a pull.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun errorFromIntentIsShownAboveThePage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ErrorActivity::class.java)
            .putExtra("error_bundle_key", "Something failed")
        val text = open(intent).binding.textView
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals("Something failed", text.text.toString())
    }

    @Test
    fun finishedPageEndsTheRefreshSpinner() {
        val activity = open()
        val swipe = activity.binding.swipeRefreshLayout
        // The spinner is set by hand, so only the client's onPageFinished can turn it off.
        swipe.isRefreshing = true
        val webView = activity.binding.webView
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.org/error")
        assertFalse(swipe.isRefreshing)
    }
}
