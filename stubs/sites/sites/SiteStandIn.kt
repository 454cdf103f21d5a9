// Stand-in for the video sites and their APIs (not reachable here): one small HTTPS server on this
// machine that answers the paths the app's extractors call, in the shapes their code parses, and
// serves media bytes it makes itself. The app keeps its own URLs: runs and tests map the sites' host
// names to 127.0.0.1 with the file named by the `jdk.net.hosts.file` system property (stubs/sites/hosts),
// and trust the server's certificate, made here at start, through the trust store named by
// `javax.net.ssl.trustStore`. Each site's answers are in a file of its own beside this one.
package sites

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.SSLContext

object SiteStandIn {

    /** A site's answer to one request; false lets the next site try. */
    fun interface Site {
        fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean
    }

    private var server: HttpsServer? = null
    private val sites = mutableListOf<Site>()

    /** Every request the stand-in was asked, as "host path?query", for tests to read. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** A test sets this to make the media path answer 500 for the next requests. */
    @Volatile
    var mediaFails = false

    /**
     * A test sets a latch here to make media answers (the full body, not a Range part) send the
     * first half of their bytes and wait for the latch before sending the rest: a download that is
     * under way for as long as the test needs.
     */
    @Volatile
    var mediaStall: java.util.concurrent.CountDownLatch? = null

    /** A test sets this to make media answer a Range request with the whole file (200), as a server that ignores Range. */
    @Volatile
    var mediaIgnoresRange = false

    /** A test sets this to make media answers come without Accept-Ranges, and their Range parts (206) without a length (chunked). */
    @Volatile
    var mediaChunked = false

    /**
     * The loopback address the hosts file maps the sites to (127.0.0.1 in stubs/sites/hosts; a
     * copy with another 127.x address lets two runs go on at once, each on its own).
     */
    val address: String
        get() = File(System.getProperty("jdk.net.hosts.file")).readLines()
            .last { it.isNotBlank() }.trim().split(Regex("\\s+")).first()

    /** The host names the hosts file maps to this machine. */
    val hostNames: List<String>
        get() = File(System.getProperty("jdk.net.hosts.file")).readLines().filterNot { it.startsWith("#") }
            .flatMap { it.trim().split(Regex("\\s+")).drop(1) }
            .filter { it.isNotEmpty() }

    /**
     * Starts the server once per JVM. Robolectric loads this class again in each sandbox (another
     * SDK or graphics mode), so the running server is kept under a JVM-wide key and each later
     * start only points it at this copy's handler: requests then reach the sites, `requests` and
     * `mediaFails` of the sandbox that started last.
     */
    @Synchronized
    fun start() {
        if (server != null || handlerRef != null) return
        sites += Media
        sites += siteAnswers()
        val global = System.getProperties()
        synchronized(global) {
            @Suppress("UNCHECKED_CAST")
            val running = global[SERVER_KEY] as AtomicReference<HttpHandler>?
            if (running != null) {
                running.set(HttpHandler { handle(it) })
                handlerRef = running
                return
            }
            val certificate = HeldCertificate.Builder()
                .commonName("site stand-in")
                .apply { hostNames.forEach { addSubjectAlternativeName(it) } }
                .build()
            val trustStore = KeyStore.getInstance("PKCS12")
            trustStore.load(null, null)
            trustStore.setCertificateEntry("site-stand-in", certificate.certificate)
            val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
            File(System.getProperty("javax.net.ssl.trustStore")).apply { parentFile?.mkdirs() }
                .outputStream().use { trustStore.store(it, password) }

            val handshake = HandshakeCertificates.Builder().heldCertificate(certificate).build()
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(arrayOf(handshake.keyManager), null, null)

            val ref = AtomicReference<HttpHandler>(HttpHandler { handle(it) })
            server = HttpsServer.create(InetSocketAddress(address, 443), 50).apply {
                httpsConfigurator = HttpsConfigurator(sslContext)
                createContext("/") { exchange -> ref.get().handle(exchange) }
                executor = Executors.newCachedThreadPool { runnable -> Thread(runnable).apply { isDaemon = true } }
                start()
            }
            handlerRef = ref
            global[SERVER_KEY] = ref
        }
    }

    private const val SERVER_KEY = "sites.SiteStandIn.handler"
    private var handlerRef: AtomicReference<HttpHandler>? = null

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val host = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
            val uri = exchange.requestURI
            requests += "$host ${uri.rawPath}" + (uri.rawQuery?.let { "?$it" } ?: "")
            try {
                if (sites.none { it.answer(exchange, host, uri) }) send(exchange, 404, "text/plain", "no such page")
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", e.toString())
            }
        }
    }

    /** The sites' answers, each from its own file. */
    private fun siteAnswers(): List<Site> =
        listOf(Twitter, Instagram, Pinterest, Tiktok, Vimeo, Dailymotion)

    fun send(exchange: HttpExchange, status: Int, contentType: String, body: String) =
        send(exchange, status, contentType, body.toByteArray())

    fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        if (exchange.requestMethod == "HEAD") {
            exchange.responseHeaders.add("Content-Length", body.size.toString())
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, body.size.toLong().takeIf { it > 0 } ?: -1)
            exchange.responseBody.write(body)
        }
    }

    /** The query's parameters, decoded. */
    fun query(uri: URI): Map<String, String> = (uri.rawQuery ?: "").split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /** The cookies of the request's Cookie headers, by name (attributes such as path= are kept too). */
    fun cookies(exchange: HttpExchange): Map<String, String> =
        (exchange.requestHeaders["Cookie"] ?: emptyList()).flatMap { it.split(';') }
            .map { it.trim() }.filter { '=' in it }
            .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

    /** Sends the client on to another address. */
    fun redirect(exchange: HttpExchange, location: String, status: Int = 302) {
        exchange.responseHeaders.add("Location", location)
        send(exchange, status, "text/html", "<a href=\"$location\">moved</a>")
    }

    /** A stable number of 10 digits made from a text, for ids the sites derive from a request. */
    fun digitsOf(text: String): String = (1_000_000_000L + (text.hashCode().toLong() and 0x7fffffffL)).toString()

    /**
     * The id a short link's code stands for: digits made from the code, ending in the code's
     * last character when that is a digit (so a test picks the shape the id's last digit selects),
     * else in 7.
     */
    fun shortCodeId(code: String): String = digitsOf(code) + (code.lastOrNull()?.takeIf { it.isDigit() } ?: '7')

    /** The form fields of a POST body, decoded. */
    fun form(exchange: HttpExchange): Map<String, String> =
        query(URI("/?" + exchange.requestBody.readBytes().toString(Charsets.UTF_8)))

    /**
     * Media files: any host, path /media/<name>.<ext>. Their bytes are made from the name, their
     * length is the `size` parameter (100 000 by default), and a Range request is answered in part.
     */
    object Media : Site {
        fun bytes(name: String, size: Int): ByteArray {
            val seed = name.hashCode()
            return ByteArray(size) { i -> ((i * 31 + seed) and 0xff).toByte() }
        }

        /** The URL of a media file on the given host. */
        fun url(host: String, name: String, size: Int = 100_000) = "https://$host/media/$name?size=$size"

        override fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean {
            if (!uri.path.startsWith("/media/")) return false
            serve(exchange, uri.path.removePrefix("/media/"), query(uri)["size"]?.toInt() ?: 100_000)
            return true
        }

        /** Answers with the bytes of the named file (HEAD and Range honoured); sites with their own paths use it too. */
        fun serve(exchange: HttpExchange, name: String, size: Int) {
            if (mediaFails) {
                send(exchange, 500, "text/plain", "server error")
                return
            }
            val all = bytes(name, size)
            val type = when (name.substringAfterLast('.')) {
                "mp4" -> "video/mp4"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "mp3" -> "audio/mpeg"
                else -> "application/octet-stream"
            }
            if (!mediaChunked) exchange.responseHeaders.add("Accept-Ranges", "bytes")
            val range = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.takeUnless { mediaIgnoresRange }
            if (range != null) {
                val start = range.substringBefore('-').toInt()
                val end = range.substringAfter('-').toIntOrNull() ?: (all.size - 1)
                exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${all.size}")
                if (mediaChunked) {
                    exchange.responseHeaders.add("Content-Type", type)
                    exchange.sendResponseHeaders(206, 0)
                    exchange.responseBody.write(all, start, end + 1 - start)
                } else {
                    send(exchange, 206, type, all.copyOfRange(start, end + 1))
                }
            } else if (exchange.requestMethod != "HEAD" && mediaStall != null) {
                val stall = mediaStall
                exchange.responseHeaders.add("Content-Type", type)
                exchange.sendResponseHeaders(200, all.size.toLong())
                exchange.responseBody.write(all, 0, all.size / 2)
                exchange.responseBody.flush()
                stall?.await(30, java.util.concurrent.TimeUnit.SECONDS)
                exchange.responseBody.write(all, all.size / 2, all.size - all.size / 2)
            } else {
                send(exchange, 200, type, all)
            }
        }
    }
}
