/*
 * Robolectric tests of AppConfigLoader against test backends. A failing domain is recorded as
 * banned and the next domain is used. With the backend down, the loader gives the config saved in
 * AppPrefs, completed from the given config, or the given config itself when nothing is saved.
 */
package app.config2

import android.provider.Settings
import app.prefs.AppPrefs
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.core.data.Params
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Backend

@RunWith(RobolectricTestRunner::class)
class AppConfigLoaderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A Backend started with no routes, so each call to its domain gets 404.
     */
    private val down = Backend().start()

    @Before
    fun setUp() {
        Settings.Secure.putString(app.contentResolver, "android_id", "device-1")
    }

    @After
    fun tearDown() = down.shutdown()

    /**
     * Builds a SMEN-logic config that tries the given domains in order; token t-1 identifies it in
     * the assertions.
     */
    private fun config(vararg domains: String) = AppConfiguration(
        ref = "", image = "", domains = domains.toList(), salt = "", promo = "", uuid = "u-1",
        params = Params(smenUrl = "https://example.com"), token = "t-1", fireBaseToken = "",
        applicationId = "com.example.changehost", applicationVersion = "1.0", isDebug = false, postfix = "",
        logic = "SMEN", application = app
    )

    /**
     * Takes the loader's first emission and fails after ten seconds instead of hanging.
     */
    private fun load(config: AppConfiguration) =
        AppConfigLoader(config).invoke().timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun failingDomainIsBannedAndTheNextOneUsed() {
        val backend = Backend().start()
        backend.json("initCustomer", """{"status":true,"data":"user-1"}""")
        backend.json("check", """{"status":true,"smen_url":"${backend.domain}landing"}""")
        backend.json("getInstalled", """{"status":true,"data":""}""")

        // down comes first, so it is tried and banned before backend answers all three calls.
        val loaded = load(config(down.domain, backend.domain))

        assertEquals(backend.domain, loaded.domen)
        assertEquals("${backend.domain}landing", loaded.url)
        assertEquals("user-1", loaded.userToken)
        val banned = AppPrefs.getInstance(app).bannedDomains()
        // Only down is banned, all with 404, under the tags of the three calls made to it.
        assertEquals(setOf(down.domain), banned.map { it.domain }.toSet())
        assertEquals(setOf(404), banned.map { it.errorCode }.toSet())
        assertEquals(setOf("initCustomer", "check", "getInstalled"), banned.map { it.tag }.toSet())
    }

    @Test
    fun backendDownGivesTheLastSavedConfig() {
        // Nothing saved yet: the config the loader started with.
        assertEquals("t-1", load(config(down.domain)).token)

        // Saved as Gson JSON under appConfiguration, which is where the loader looks for its
        // fallback.
        val saved = config().copy(url = "https://saved.example.com/page", domen = "https://saved.example.com/")
        AppPrefs.getInstance(app).sharedPreferences().edit().putString("appConfiguration", Gson().toJson(saved)).apply()

        val loaded = load(config(down.domain))

        assertEquals("https://saved.example.com/", loaded.domen)
        // The saved config has no domains: the bundled config's are taken.
        assertEquals(listOf("example.com"), loaded.domains)
        assertEquals(app, loaded.application)
        assertEquals(setOf(down.domain), AppPrefs.getInstance(app).bannedDomains().map { it.domain }.toSet())
    }
}
