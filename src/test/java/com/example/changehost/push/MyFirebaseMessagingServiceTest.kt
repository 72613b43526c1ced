/*
 * Robolectric tests of MyFirebaseMessagingService. Each test builds a RemoteMessage from string
 * pairs, passes it to onMessageReceived or onNewToken, and checks the notification posted under id
 * 4466, its content intent's url extra, or the requests the Backend stub recorded. The backend is
 * lazy, so tests that never use it never start a server, and stop shuts one down only if it was
 * created. Messages with gcm.n. keys carry a notification payload; plain title and body keys make
 * data-only messages.
 */
package com.example.changehost.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import app.changehost.worker.ConfigManager
import app.push.notify.ShowNotificationTask
import com.example.changehost.activity.MainActivity
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Backend
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    /**
     * Keeping the Lazy itself lets stop ask isInitialized, so tearing down never starts a server
     * just to stop it.
     */
    private val backendLazy = lazy { Backend().start() }
    private val backend by backendLazy
    /**
     * The service is created once for each test instance, and every message in a test goes to that
     * same service.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // MockWebServer's shutdown times out waiting for its task queue under Robolectric; that is ignored.
    @After
    fun stop() {
        if (backendLazy.isInitialized()) runCatching { backend.shutdown() }
    }

    /**
     * Each pair becomes a string extra in the Bundle that RemoteMessage reads.
     */
    private fun message(vararg pairs: Pair<String, String>) =
        RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    /**
     * Every notification is posted under the same id, so a later one replaces the earlier one and
     * this returns the newest.
     */
    private fun posted(): Notification? = shadowOf(manager).getNotification(4466)

    @Test
    fun urlMessagePostsNotificationOpeningMainActivityWithUrl() {
        // gcm.n.e set to 1, with gcm.n.title and gcm.n.body, makes this a notification message
        // rather than a data-only one.
        service.onMessageReceived(message("url" to "https://example.org/page", "gcm.n.e" to "1",
            "gcm.n.title" to "Title", "gcm.n.body" to "Body"))

        val notification = posted()!!
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The shadow gives back the intent inside the PendingIntent: it targets MainActivity and
        // carries the message's url.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("https://example.org/page", intent.getStringExtra("url"))

        // A second message, before the first was tapped, opens its own url.
        service.onMessageReceived(message("url" to "https://example.org/second", "gcm.n.e" to "1", "gcm.n.body" to "B"))
        // The newest notification carries the second url, not the first one.
        assertEquals("https://example.org/second", shadowOf(posted()!!.contentIntent).savedIntent.getStringExtra("url"))

        // A data-only message takes its title and body from the data.
        service.onMessageReceived(message("url" to "https://example.org/third", "title" to "T3", "body" to "B3"))
        posted()!!.run {
            assertEquals("T3", extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals("https://example.org/third", shadowOf(contentIntent).savedIntent.getStringExtra("url"))
        }
    }

    @Test
    fun trackOpenIsSentAsGetWithWsMappedToHttp() {
        // The route answers an empty 200, so the service's tracking call succeeds.
        backend.route("track_open") { MockResponse() }
        // The stub's http: address with its scheme changed to ws:, which the service has to map
        // back to http to reach the stub.
        val track = backend.domain.replaceFirst("http:", "ws:") + "track_open?id=7"

        service.onMessageReceived(message("click_action" to "https://example.org/c", "track_open" to track,
            "title" to "T", "body" to "B"))

        // takeRequest waits up to 5 s and the !! fails the test if no request arrived; the path
        // keeps the id=7 query.
        val request = backend.server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("GET", request.method)
        assertEquals("/track_open?id=7", request.path)
        // click_action is the url put in the posted notification's intent.
        assertEquals("https://example.org/c", shadowOf(posted()!!.contentIntent).savedIntent.getStringExtra("url"))
    }

    @Test
    fun domainGetConfigSavesFetchedConfigOnAFreshInstall() {
        // A ConfigManager on the same service context reads the config the service saves.
        val configs = ConfigManager(service)
        backend.json("get-app-config", """{"url":"https://new.example"}""")

        service.onMessageReceived(message("domain_get_config" to backend.domain, "app_token" to "tok"))
        shadowOf(Looper.getMainLooper()).idle()

        // The app_token value is sent to get-app-config as the X-Application-Token header.
        assertEquals("tok", backend.server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("X-Application-Token"))
        val deadline = System.currentTimeMillis() + 5_000
        // Polls up to 5 s, since the save finishes off the main thread after the response arrives.
        while (configs.observeConfig().blockingFirst().get("url")?.asString != "https://new.example" &&
            System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("https://new.example", configs.observeConfig().blockingFirst().get("url").asString)
        // A config message posts no notification.
        assertEquals(null, posted())
    }

    @Test
    fun newTokenReachesTokenCallback() {
        var token: String? = null
        // The callback is set through the class, not this service instance, and onNewToken passes
        // the token to it unchanged.
        MyFirebaseMessagingService.tokenCallback = { token = it }
        service.onNewToken("token-1")
        assertEquals("token-1", token)
    }

    @Test
    fun messageWithoutUrlOrConfigPostsNothing() {
        // A message with neither a url nor config keys posts nothing.
        service.onMessageReceived(message("other" to "x"))
        assertEquals(null, posted())
    }

    @Test
    fun imageMessagePostsBigPictureStyle() {
        // An 8x8 bitmap compressed to PNG in memory, served as image.png.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        backend.route("image.png") { MockResponse().setBody(okio.Buffer().write(png.toByteArray())) }
        // A plain notification goes up first; the second message, with an image, has to replace it
        // once the picture loads.
        service.onMessageReceived(message("url" to "https://example.org/first", "gcm.n.e" to "1", "gcm.n.body" to "B"))
        service.onMessageReceived(message("url" to "https://example.org/p", "gcm.n.e" to "1", "gcm.n.title" to "T",
            "gcm.n.body" to "B", "gcm.n.image" to backend.domain + "image.png"))

        // Waits up to 10 s, because the picture is downloaded before the big-picture notification
        // is posted.
        val deadline = System.currentTimeMillis() + 10_000
        while (posted()?.extras?.get(Notification.EXTRA_PICTURE) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val notification = posted()!!
        // EXTRA_TEMPLATE holds the class name of the style used.
        assertEquals("android.app.Notification\$BigPictureStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE))
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
        assertEquals("https://example.org/p", shadowOf(notification.contentIntent).savedIntent.getStringExtra("url"))
    }

    @Test
    fun pictureThatFailsToLoadStillPostsPlainNotification() {
        val intent = android.content.Intent(service, MainActivity::class.java)
        // onLoadFailed(null) is called directly, standing in for a picture that failed to load;
        // the notification is still posted, with no style template.
        ShowNotificationTask(service, "channel", "Title", "Body", intent, manager).onLoadFailed(null)
        assertTrue(posted()!!.extras.getString(Notification.EXTRA_TEMPLATE) == null)
    }
}
