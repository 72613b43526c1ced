/*
 * Robolectric tests of UpdateChecker against Backend stubs. checkAt starts a check across the
 * given domains with fixed query parameters, and the finish listener counts calls in finished.
 * await idles the main looper until a condition holds, or throws after 30 s. The tests cover a
 * download with a progress dialog and an install intent, falling back to the next domain after a
 * failed download, cancelling mid-download, and the no-update path. The stop method shuts down
 * every backend and clears FileProvider's cache between tests.
 */
package update

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import app.notify.UpdateFinishedListener
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Backend
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    /**
     * Byte i is i.toByte(), so values wrap every 256 bytes and a cut or shifted file fails
     * assertArrayEquals.
     */
    private val apk = ByteArray(20000) { it.toByte() }
    private val backends = ArrayList<Backend>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The file the download is expected to be written to.
     */
    private val file = File(activity.filesDir, "NewApkName.apk")
    private var finished = 0

    private fun backend(update: Boolean?, apkBody: MockResponse? = null) = Backend().start().also { b ->
        backends += b
        // With update null, check-update gets no route, so the stub answers 404 there.
        if (update != null) b.json("check-update", """{"update": $update}""")
        // Without a body, download-app has no route and answers 404.
        if (apkBody != null) b.route("download-app") { apkBody }
    }

    /**
     * The params become the query string: version=7 and an empty "empty" value.
     */
    private fun checkAt(vararg domains: String) = UpdateChecker("T", UpdateFinishedListener(11) { finished++ })
        .checkForUpdate(activity, domains.toList(), mapOf("version" to "7", "empty" to ""))

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // check throws IllegalStateException("timed out") once the 30 s have passed.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Matches on the encoded path only, so the query string does not matter.
     */
    private fun downloads(b: Backend) = b.received.filter { it.requestUrl!!.encodedPath == "/download-app" }

    @After
    fun stop() {
        backends.forEach { it.shutdown() }
        // FileProvider keeps the roots it found for the first test's files dir
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @Test
    fun offeredUpdateIsDownloadedWithProgressAndOfferedForInstall() {
        val b = backend(true, MockResponse().setBody(Buffer().write(apk)))
        checkAt(b.domain)
        await { finished == 1 }
        // The download url keeps version=7 but not the empty parameter.
        assertEquals("/download-app?version=7", downloads(b).single().path)
        assertArrayEquals(apk, file.readBytes())
        // The dialog's progress ends at 100 once the whole file is written.
        assertEquals(100, (ShadowDialog.getLatestDialog() as ProgressDialog).progress)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The apk is offered as a content uri under the FileProvider authority, not as a file
        // path.
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.example.changehost.provider", install.data!!.authority)
    }

    @Test
    fun failingDomainIsFollowedByTheNext() {
        val bad = backend(true)
        val good = backend(null, MockResponse().setBody(Buffer().write(apk)))
        // bad's download gets a 404, and the checker then downloads from good, even though good's
        // own check-update also answers 404.
        checkAt(bad.domain, good.domain)
        await { finished == 1 }
        assertEquals(1, downloads(bad).size)
        assertEquals(1, downloads(good).size)
        assertArrayEquals(apk, file.readBytes())
    }

    @Test
    fun cancelStopsAndDeletesThePartialFile() {
        // 400,000 bytes throttled to 4,096 bytes every 50 ms make about 98 chunks, roughly 4.9 s,
        // so the cancel lands mid-download.
        val slow = MockResponse().setBody(Buffer().write(ByteArray(400_000))).throttleBody(4096, 50, TimeUnit.MILLISECONDS)
        val b = backend(true, slow)
        checkAt(b.domain)
        // Waits until some bytes are on disk, so the cancel interrupts a download that has
        // started.
        await { file.length() > 0 }
        (ShadowDialog.getLatestDialog() as ProgressDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        await { finished == 1 }
        // Cancelling deletes the partial file, starts no install, and still calls the finish
        // listener once.
        assertFalse(file.exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun noUpdateGoesOnWithTheLaunch() {
        val b = backend(false)
        checkAt(b.domain)
        await { finished == 1 }
        // The only request is the check: the empty param is kept as "empty=", and nothing is
        // downloaded.
        assertEquals("/check-update?version=7&empty=", b.received.single().path)
        assertEquals(0, downloads(b).size)
    }
}
