/*
 * Robolectric tests of funnel sending. Actions queued through FunnelProcessor reach the backend as
 * GETs to the tracking url and leave the stored queue once sent. A repeated install is never sent
 * again. Offline actions stay queued and go out in order when a flush runs. setUp makes the
 * backend an HTTPS tunnelling proxy with a fresh certificate trusted through the JVM trust store,
 * and tearDown restores each global it changed.
 */
package app.funnel

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.funnel.actions.EActionType
import com.example.changehost.internal.funnel.actions.FunnelAction
import funnel.FunnelProcessor
import funnel.FunnelStore
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.security.Security
import okhttp3.internal.platform.Platform
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import storage.LocalStorage
import stubs.Backend
import tracking.EventConsumer

/**
 * The tracking url is https://<project code>.<domain host>/font.png: the backend is reached as an
 * HTTPS proxy at 127.0.0.1 whose certificate the test trusts.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class FunnelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val backend = Backend().json("font.png", "ok")
    /**
     * Saved so that tearDown can restore the process-wide proxy selector.
     */
    private val oldProxy = ProxySelector.getDefault()
    // With Conscrypt (put first by other Robolectric tests) OkHttp would ignore the trust store.
    private val conscrypt = Security.getProvider("Conscrypt")

    @Before
    fun setUp() {
        // The certificate names app.funnel.test, the host built from project code "app" and domain
        // host "funnel.test".
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("app.funnel.test").build()
        // true makes the server act as a tunnelling proxy, starting TLS after the CONNECT.
        backend.server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true)
        // CONNECT gets an empty response that opens the tunnel; peek's UPGRADE_TO_SSL_AT_END
        // switches to TLS after it, and later requests go to the backend's routes.
        backend.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "CONNECT") MockResponse() else backend.dispatch(request)
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        }
        backend.start()
        Security.removeProvider("Conscrypt")
        // Makes OkHttp choose its platform again, now without Conscrypt.
        Platform.resetForTests()
        // A PKCS12 trust store that holds only the test certificate, written to a temp file and
        // named through the javax.net.ssl properties.
        val store = File.createTempFile("trust", ".p12")
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("backend", cert.certificate)
            store.outputStream().use { store(it, "secret".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // Every uri goes through the backend as an HTTP proxy, so the tracking host never has to
        // resolve.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", backend.server.port)))
            override fun connectFailed(uri: URI?, sa: SocketAddress?, e: java.io.IOException?) {}
        })
        FunnelProcessor.isLocked = false
        FunnelProcessor.isYsLogic = false
        // Through the setter, this also sets Funnel's host to funnel.test and its app key to
        // YOUR_APP_TOKEN.
        FunnelProcessor.configuration = AppConfiguration(
            "ref", null, listOf(), null, null, "uuid-1", null, domen = "https://funnel.test",
            token = "YOUR_APP_TOKEN", fireBaseToken = null, applicationId = "com.example.changehost",
            applicationVersion = "1", isDebug = false, postfix = null
        )
        FunnelProcessor.localStorage = LocalStorage(context)
        FunnelProcessor.networkCheck = FunnelStore(context, 1)
        FunnelProcessor.projectId = "1"
        FunnelProcessor.projectCode = "app"
    }

    @After
    fun tearDown() {
        ProxySelector.setDefault(oldProxy)
        conscrypt?.let { Security.insertProviderAt(it, 1) }
        Platform.resetForTests()
        listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
            .forEach { System.clearProperty(it) }
        Funnel.cancelPending()
        backend.shutdown()
    }

    private fun queued() = Funnel.storage!!.loadActions()

    /**
     * Polls every 20 ms for up to ten seconds, then asserts, so a timeout fails the test.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun installIsSentOnceAsTheTrackingUrlAndThenRemoved() {
        FunnelProcessor.addAction(FunnelAction(EActionType.INSTALL_APP))
        waitFor { queued().isEmpty() }
        // The second INSTALL_APP is not queued: the queue stays empty and only one GET arrives.
        FunnelProcessor.addAction(FunnelAction(EActionType.INSTALL_APP))
        assertTrue(queued().isEmpty())

        val sent = backend.received.filter { it.method == "GET" }
        assertEquals(1, sent.size)
        val url = sent[0].requestUrl!!
        // Reads :authority first and then Host, since the request may carry either.
        assertEquals("app.funnel.test", sent[0].getHeader(":authority") ?: sent[0].getHeader("Host"))
        assertEquals("/font.png", url.encodedPath)
        assertEquals("tracking", url.queryParameter("action"))
        assertEquals("app_install", url.queryParameter("tag"))
        assertEquals("1", url.queryParameter("project"))
        assertEquals("uuid-1", url.queryParameter("uuid"))
        assertEquals("funnel.test", url.queryParameter("host"))
        // matches needs the whole string, so action_at is exactly yyyy-MM-ddTHH:mm:ss, with no
        // zone or fraction.
        assertTrue(url.queryParameter("action_at")!!.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun noTrackingUrlWithoutSubdomainOrWhenTheHiddenAddressIsNotDecoded() {
        // With no project code there is no subdomain, so no url is built; YS logic also gives an
        // empty string.
        FunnelProcessor.projectCode = null
        assertEquals("", TrackingRequestBuilder(FunnelAction(EActionType.RESUME_APP)))
        FunnelProcessor.isYsLogic = true
        assertEquals("", TrackingRequestBuilder(FunnelAction(EActionType.RESUME_APP)))
    }

    @Test
    fun offlineActionsStayQueuedUntilTheNetworkReturnsThenEachIsSentOnce() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo
        // With no active network the three actions are only stored, not sent.
        shadowOf(cm).setActiveNetworkInfo(null)
        FunnelProcessor.addAction(FunnelAction(EActionType.FIRST_OPEN))
        FunnelProcessor.addAction(FunnelAction(EActionType.RESUME_APP))
        FunnelProcessor.addAction(FunnelAction(EActionType.PAUSE_APP))
        assertEquals(3, queued().size)

        shadowOf(cm).setActiveNetworkInfo(online)
        // Flushes right away instead of waiting for the five-minute tick.
        EventConsumer(6).accept(1L)
        waitFor { queued().isEmpty() }
        // The five-minute tick finds nothing left to send.
        EventConsumer(6).accept(2L)
        // Gives any second send time to arrive before the GETs are counted.
        Thread.sleep(200)
        val tags = backend.received.filter { it.method == "GET" }.map { it.requestUrl!!.queryParameter("tag") }
        // Each action is sent once, in the order it was queued.
        assertEquals(listOf("app_first_open", "app_open", "app_close"), tags)
    }
}
