package com.zalvatia.sling

import com.zalvatia.sling.shared.manager.DialogManager
import java.io.File
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.rules.ExternalResource

/**
 * Local servers answering as the JVM's HTTP and HTTPS proxies, so the app's URLs stay as they
 * are. Each request is answered by the route of its "host/path"; unknown routes get 404. The
 * update host says "no newer version" and the channel list is stubs/server/channels.json until a
 * test sets other routes.
 */
class ProxyServer : ExternalResource() {
    private val http = MockWebServer()
    private val https = MockWebServer()
    private val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    /** Trusts the HTTPS proxy's certificate, for clients that a test builds itself. */
    val clientCertificates: HandshakeCertificates = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()

    init {
        https.protocols = listOf(Protocol.HTTP_1_1)
        https.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
    }

    fun route(hostAndPath: String, answer: (RecordedRequest) -> MockResponse) {
        routes[hostAndPath] = answer
    }

    fun requestsTo(hostAndPath: String) = requests.filter { key(it) == hostAndPath }

    private fun key(request: RecordedRequest): String {
        val path = request.requestLine.split(' ')[1].let { if (it.startsWith("/")) it else it.toHttpUrl().encodedPath }
        return request.getHeader("Host")!!.substringBefore(':') + path
    }

    private fun dispatcher(upgrade: Boolean) = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.method == "CONNECT") return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders()
            requests += request
            return routes[key(request)]?.invoke(request) ?: MockResponse().setResponseCode(404)
        }

        override fun peek() = if (upgrade) MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) else super.peek()
    }

    override fun before() {
        // DialogManager outlives a test's activity: each test starts with no dialog.
        DialogManager.dismiss()
        http.dispatcher = dispatcher(upgrade = false)
        https.dispatcher = dispatcher(upgrade = true)
        http.start()
        https.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", http.port.toString())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", https.port.toString())
        // The app's own clients trust the JVM's trust store, which then holds the proxy's certificate.
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "proxy")
        route("updates.example//download.php") { json("""{"versionCode":1,"versionName":"1.0","url":"http://updates.example/sling.apk","changelog":""}""") }
        route("streams.example/channels") { json(File("stubs/server/channels.json").readText()) }
    }

    override fun after() {
        listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort").forEach(System::clearProperty)
        http.shutdown()
        https.shutdown()
    }

    companion object {
        /** One certificate for all tests, as a client keeps the trust it was built with. */
        private val certificate = HeldCertificate.Builder()
            .addSubjectAlternativeName("raw.githubusercontent.com")
            .addSubjectAlternativeName("p-drmwv.movetv.com")
            .build()

        private val trustStore: File by lazy {
            File.createTempFile("proxy", ".p12").apply {
                deleteOnExit()
                val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("proxy", certificate.certificate) }
                outputStream().use { store.store(it, "proxy".toCharArray()) }
            }
        }

        fun json(body: String): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
    }
}
