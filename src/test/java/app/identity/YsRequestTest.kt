/*
 * Robolectric tests of the YS requests against a test Backend. EventRequest sends the guid request
 * once per user id read from the uyd cookie, and TrackingStep sends the firebase-token request.
 * The tests check the JSON bodies and recompute their SHA-1 signs.
 */
package app.identity

import android.content.Context
import android.webkit.CookieManager
import org.robolectric.RuntimeEnvironment
import app.storage.YsStore
import app.yellow.YellowApi
import com.example.changehost.data.AppConstantYs
import com.example.changehost.internal.core.data.AppConfiguration
import events.EventRequest
import io.reactivex.rxjava3.core.Observable
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Backend
import tracking.TrackingStep

@RunWith(RobolectricTestRunner::class)
class YsRequestTest {
    private val backend = Backend().json("guid", """{"success":true}""").json("firebase-token", """{"success":true}""")
    private val config = AppConfiguration(
        "ref", null, listOf(), null, null, null, null, token = "YOUR_VP_APP_TOKEN", fireBaseToken = null,
        applicationId = "com.example.changehost", applicationVersion = "1", isDebug = false, postfix = null
    )
    private val project = AppConstantYs.VP_APP

    @Before
    fun setUp() {
        backend.start()
        // YellowApi and YsStore are process-wide, so they are pointed at this backend and at a
        // real preferences file.
        YellowApi.baseUrl = backend.domain
        YsStore.preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("ys_store_key", Context.MODE_PRIVATE)
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * Lower-case hex SHA-1 of the string's UTF-8 bytes.
     */
    private fun sha1(s: String) =
        MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun bodies(path: String) =
        backend.received.filter { it.path == "/$path" }.map { JSONObject(it.body.readUtf8()) }

    private fun track(user: String): Request {
        // Set on the url EventRequest reads, so uyd supplies the user id.
        CookieManager.getInstance().setCookie("https://ys.test/", "uyd=$user")
        val sent = EventRequest(project, config, "ys-1", 1)
            .invoke(Triple("https://ys.test/", "push-token", "ads-1")) as Observable<*>
        // Waits for the final Request, so each guid call finishes before the next track starts.
        return sent.blockingLast() as Request
    }

    @Test
    fun guidRequestIsSentOncePerUserId() {
        track("42")
        track("42")
        track("43")

        val guid = bodies("guid")
        // The repeated 42 sends nothing, so only 42 and 43 arrive.
        assertEquals(listOf("42", "43"), guid.map { it.getString("user_id") })
        assertEquals("ads-1", guid[0].getString("ads_id"))
        assertEquals("1", guid[0].getString("project_id"))
        // Sign input is ads id, application id, project id, "android" and user id joined: ads-1,
        // com.example.changehost, 1, android, 42.
        assertEquals(sha1("ads-1com.example.changehost1android42"), guid[0].getString("sign"))
    }

    @Test
    fun firebaseTokenRequestCarriesTheSignature() {
        val request = Request("42", "ads-1", "push-token")
        (TrackingStep(project, config).invoke(request) as Observable<*>).blockingLast()

        val body = bodies("firebase-token").single()
        assertEquals("push-token", body.getString("app_token"))
        assertEquals("ads-1", body.getString("app_gaid"))
        assertEquals("42", body.getString("uyd"))
        // Sign input here is push token, project id and application id: push-token, 1,
        // com.example.changehost.
        assertEquals(sha1("push-token" + "1" + "com.example.changehost"), body.getString("sign"))
    }
}
