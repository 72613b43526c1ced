/*
 * End-to-end Robolectric tests of MainActivity's start-up. launchMainActivity gives a Backend stub
 * the start-up endpoints, starts the activity with an intent that names the stub, and polls the
 * main looper until a web view exists; launch then reads the url that view loaded. Each test
 * chooses the app config (smen params, ys_url, a wp link, or a url from the intent) and checks the
 * loaded url, and some go on to the layout, the pause action, pull-to-refresh or the news icon.
 * Every test starts its own backend and shuts it down at its end.
 */
package com.example.changehost.activity

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.funnel.Funnel
import app.ui.BaseFragment
import com.example.changehost.internal.funnel.actions.EActionType
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import config.UrlConfigFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.Backend

/** Starts MainActivity against the backend (its get-app-config gives [config]) and waits for its web view. */
fun launchMainActivity(backend: Backend, config: String, url: String? = null): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // The config is wrapped in a status/data envelope, so callers pass only the inner data object.
    backend.json("get-app-config", """{"status":true,"data":$config}""")
    backend.json("initCustomer", """{"status":true,"data":"user-1"}""")
    // This is the url the smen test expects to see loaded, not the smen_url in its config params.
    backend.json("check", """{"status":true,"smen_url":"${backend.domain}landing"}""")
    backend.json("getInstalled", """{"status":true,"data":""}""")
    // device-1 is the value that comes back as the device_id query parameter of the loaded urls.
    Settings.Secure.putString(app.contentResolver, "android_id", "device-1")
    // Installed from Play: no self-update check.
    shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // A null url still puts an extra into the intent, but that extra holds null.
    val intent = Intent(app, MainActivity::class.java).putExtra("domain_get_config", backend.domain).putExtra("url", url)
    // setup() takes the activity through create, start and resume before polling starts.
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    // Up to 200 rounds of idle plus 50 ms of sleep, about 10 s, because the backend answers on
    // other threads; the controller is returned even if no view ever appeared, so callers must
    // handle a null view.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (controller.get().navigator?.webViewSetup?.components?.getCurrentView() != null) return controller
        Thread.sleep(50)
    }
    return controller
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so it always reads the controller that the latest launch assigned.
     */
    private val activity get() = controller.get()

    /** Launches against the backend and returns the url the web view loads. */
    private fun launch(backend: Backend, config: String, url: String? = null): String? {
        controller = launchMainActivity(backend, config, url)
        // Null when the launch's polling ran out before a web view existed.
        val view = activity.navigator?.webViewSetup?.components?.getCurrentView() ?: return null
        val loaded = shadowOf(view).lastLoadedUrl
        println("logic = ${activity.navigator?.appConfiguration?.logic}, web view loads $loaded")
        return loaded
    }

    @Test
    fun smenConfigOpensTheUrlOfTheCheck() {
        val backend = Backend().start()
        val url = launch(backend, """{"domains":["${backend.domain}"],"params":{"smen_url":"${backend.domain}start"}}""")
        // The check's landing url is loaded with app_name and device_id added as query parameters.
        assertEquals("${backend.domain}landing?app_name=com.example.changehost&device_id=device-1", url)
        // The page has taken the loading screen's place and released its portrait lock.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the page is left in the content view, and no BaseFragment is attached.
        assertEquals(1, activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
        assertTrue(activity.supportFragmentManager.fragments.none { it is BaseFragment })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        // A pause right after the launch goes through and queues the funnel's pause action.
        controller.pause()
        // The pause action is the last one stored in the funnel's storage.
        assertEquals(EActionType.PAUSE_APP, Funnel.storage!!.loadActions().last().actionType)
        backend.shutdown()
    }

    @Test
    fun ysConfigOpensItsYsUrl() {
        val backend = Backend().start()
        // A config with only ys_url is given logic "YS" and loads that url without added
        // parameters.
        val url = launch(backend, """{"params":{"ys_url":"${backend.domain}ys-home"}}""")
        assertEquals("YS", activity.navigator?.appConfiguration?.logic)
        assertEquals("${backend.domain}ys-home", url)
        backend.shutdown()
    }

    @Test
    fun wpConfigOpensItsLink() {
        val backend = Backend().start()
        val url = launch(backend, """{"domains":["${backend.domain}"],"link":"${backend.domain}wp"}""")
        assertEquals("${backend.domain}wp?app_name=com.example.changehost&device_id=device-1", url)
        // A register token opens the register path of the link.
        val config = activity.navigator!!.appConfiguration!!.copy(token = "YOUR_APP_TOKEN_1")
        assertEquals(
            "${backend.domain}wp/api/mobile-push-notification/register?_target_path=/&app_name=com.example.changehost&device_id=device-1",
            UrlConfigFactory(config, activity, 0).invoke().blockingFirst().url
        )
        backend.shutdown()
    }

    @Test
    fun urlGivenInTheIntentIsOpened() {
        val backend = Backend().start()
        // With an empty config, the url from the intent is loaded unchanged.
        val url = launch(backend, "{}", "https://example.com/promo")
        assertEquals("https://example.com/promo", url)
        backend.shutdown()
    }

    @Test
    fun pageShowsInPullToRefreshAndAPullReloadsIt() {
        val backend = Backend().start()
        launch(backend, """{"domains":["${backend.domain}"],"link":"${backend.domain}wp"}""")
        val view = activity.navigator!!.webViewSetup!!.components.getCurrentView()
        // The web view sits inside a SwipeRefreshLayout, and that layout is the first child of the
        // content view.
        val swipe = view.parent as SwipeRefreshLayout
        assertSame(swipe, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        // BridgeFragment gives the page its chrome client (full screen video, file chooser, permissions).
        assertNotNull(shadowOf(view).webChromeClient)
        // The refresh listener is only held in a private field, so reflection reads it and calls
        // onRefresh as a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, shadowOf(view).reloadInvocations)
        backend.shutdown()
    }

    /** Launches with get-news answering an entry for [range] and returns whether the news icon is on. */
    private fun newsIconFor(range: String): Boolean {
        val backend = Backend().start()
        // get-news answers a one-entry list whose content is the date range.
        backend.json("get-news", """[{"content":"$range"}]""")
        launch(backend, """{"domains":["${backend.domain}"],"link":"${backend.domain}wp"}""")
        val news = ComponentName(app, "com.example.changehost.NewsIcon")
        // About 2 s of looper time and 2 s of sleep, so the news fetch and the icon switch can
        // finish before the state is read.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        backend.shutdown()
        // Only an explicitly enabled state counts, and the default state counts as off.
        return app.packageManager.getComponentEnabledSetting(news) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }

    @Test
    fun newsInsideItsDateRangeSwitchesTheIconAndOtherNewsDoesNot() {
        assertTrue(newsIconFor("01.01.2020-01.01.2099"))
        // A range that ended in the past leaves the icon off.
        assertFalse(newsIconFor("01.01.2020-01.01.2021"))
        // The range's last day counts in full.
        assertTrue(newsIconFor("01.01.2020-" + SimpleDateFormat("dd.MM.yyyy").format(Date())))
    }
}
