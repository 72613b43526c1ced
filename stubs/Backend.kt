/*
 * Stand-in for the app's backend (initCustomer, check, getInstalled, get-app-config, banned domains, get-news,
 * download-app, analytics, the YS api), which can't be had here: an OkHttp MockWebServer on 127.0.0.1 that answers
 * each request from the route set up for its path, and records what it got.
 */
package stubs

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }

    /** Answers by the last path segment ("check", "get-app-config", ...); unknown paths get 404. */
    val routes = HashMap<String, (RecordedRequest) -> MockResponse>()
    val received = ArrayList<RecordedRequest>()

    /** The address to put in a config's domains, as an IP (the app's url check only takes hosts with a dot). */
    val domain: String get() = "http://127.0.0.1:${server.port}/"

    fun start(): Backend = apply { server.start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    @Volatile
    private var stopping = false

    /** MockWebServer calls this too (Dispatcher.shutdown) from its accept loop once stopped: it must not wait on itself. */
    override fun shutdown() {
        if (!stopping) {
            stopping = true
            server.shutdown()
        }
    }

    fun route(path: String, answer: (RecordedRequest) -> MockResponse) = apply { routes[path] = answer }

    fun json(path: String, body: String) = route(path) { MockResponse().setBody(body) }

    override fun dispatch(request: RecordedRequest): MockResponse {
        synchronized(received) { received.add(request) }
        val segment = request.requestUrl?.pathSegments?.lastOrNull { it.isNotEmpty() } ?: ""
        return routes[segment]?.invoke(request) ?: MockResponse().setResponseCode(404)
    }
}
