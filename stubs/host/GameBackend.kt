// Stand-in for the game's servers (https://lt.<line>/..., https://sdk.<host>/...,
// https://api.backend.example/... and the SV lines' http://<ip>/svunix.php) while the app runs
// under Robolectric. It is not the real service: a small server that keeps accounts, ratings and
// orders in memory and answers each request as the app's callbacks read the answers, with string
// `state` ("1" ok, "0" refused) and `message`.
// It listens on 127.0.0.1:<backend.port>, the proxy that surefire's argLine gives every request
// of the app, so nothing leaves this machine. A CONNECT is answered and tunnelled to an HTTPS
// MockWebServer whose certificate it makes for the hosts the code names (trusted through
// javax.net.ssl.trustStore); any other request is piped to a plain MockWebServer.
package host

import com.alibaba.fastjson.JSON
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object GameBackend {
    /** One request as the app sent it: its whole url and its form fields. */
    class Request(val url: String, val form: Map<String, String>)

    class Order(val createTime: Long) {
        @Volatile var paid = false
    }

    val requests = CopyOnWriteArrayList<Request>()
    val accounts = ConcurrentHashMap<String, String>()
    val ratings = ConcurrentHashMap<String, String>()
    val orders = ConcurrentHashMap<String, Order>()
    /** Parts of urls that get no answer: the connection is dropped. */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Parts of urls whose answer breaks off after its first byte: the connection is closed. */
    val cut: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Parts of urls whose answer waits this many milliseconds. */
    val delays = ConcurrentHashMap<String, Long>()
    private val nextId = AtomicInteger(1000)
    private var started = false

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val target = request.requestLine.split(" ")[1]
            val url = if (target.startsWith("/")) "https://${request.getHeader("Host")}$target" else target
            val form = request.body.readUtf8().split("&").filter { it.contains("=") }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            requests.add(Request(url, form))
            if (failing.any { url.contains(it) }) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
            if (cut.any { url.contains(it) }) {
                return MockResponse().setBody("{").setHeader("Content-Length", "100").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END)
            }
            val delay = delays.entries.firstOrNull { url.contains(it.key) }?.value ?: 0L
            return MockResponse().setBody(answer(url.substringBefore("?"), form)).setBodyDelay(delay, TimeUnit.MILLISECONDS)
        }
    }

    private fun ok(message: Any) = JSON.toJSONString(mapOf("state" to "1", "message" to message))

    private fun refuse(message: String) = JSON.toJSONString(mapOf("state" to "0", "message" to message))

    private fun now() = System.currentTimeMillis() / 1000

    private fun newOrder(prefix: String): String {
        val id = prefix + nextId.incrementAndGet()
        orders[id] = Order(now())
        return id
    }

    private fun answer(url: String, form: Map<String, String>): String = when {
        url.endsWith("/Android/PingTest/getUnixTime") || url.endsWith("/svunix.php") -> ok(now().toString())
        url.endsWith("/Android/PingTest/postJsonData") -> {
            val id = form["id"] ?: nextId.incrementAndGet().toString()
            ratings[id] = form["rate"] ?: ""
            ok(mapOf("id" to id))
        }
        url.endsWith("/Home/Login/getName") -> {
            val name = "u" + nextId.incrementAndGet()
            val password = (100000..999999).random().toString()
            accounts[name] = password
            ok(mapOf("loginName" to name, "password" to password))
        }
        url.endsWith("/Home/Login/login") ->
            if (accounts[form["username"]] == form["password"]) ok(mapOf("username" to form["username"]))
            else refuse("账号或密码错误")
        url.endsWith("/Home/Login/postRegister") ->
            if (accounts.putIfAbsent(form["username"] ?: "", form["password"] ?: "") == null) ok("注册成功")
            else refuse("用户名已存在")
        url.endsWith("/Android/index/index") -> ok(mapOf("formalUrl" to "https://gamehost.example/index.html?bundle=${form["bundle"]}"))
        (url.endsWith("/Android/Google/pay") || url.endsWith("/Home/Belief/add")) && form["productId"].isNullOrEmpty() ->
            refuse("商品不存在")
        url.endsWith("/Android/Google/pay") -> ok(mapOf("orderId" to newOrder("G"), "productId" to form["productId"]))
        url.endsWith("/Home/Belief/add") -> {
            val id = newOrder("B")
            ok(mapOf("orderId" to id, "url" to "https://api.backend.example/pay/${form["orderType"]}?orderId=$id"))
        }
        url.endsWith("/pay_paypal.php") || url.endsWith("/pay_xsolla.php") ->
            ok("https://api.backend.example/pay/${url.substringAfterLast("_").substringBefore(".")}?orderId=${form["orderId"]}")
        url.endsWith("/pay.php") -> orders[form["orderId"]]?.let { it.paid = true; ok("支付成功") } ?: refuse("订单不存在")
        url.endsWith("/Android/Google/verifyOrder") -> ok((form["orderId"] ?: "").split(",").mapNotNull { id ->
            orders[id]?.let { mapOf("id" to id, "state" to if (it.paid) "1" else "0", "orderCreateTime" to it.createTime.toString()) }
        })
        else -> refuse("未知接口")
    }

    /** Marks an order paid, as a payment made elsewhere would. */
    fun markPaid(orderId: String) {
        orders.getValue(orderId).paid = true
    }

    /** Forgets the failures, cuts and delays that a run asked for. */
    fun reset() {
        failing.clear()
        cut.clear()
        delays.clear()
    }

    @Synchronized
    fun start() {
        if (started) return
        val hosts = ('a'..'g').map { "*.node-$it.example" } + "api.backend.example"
        val certificate = HeldCertificate.Builder().apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
        val trustStore = File.createTempFile("backend", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("backend", certificate.certificate)
            trustStore.outputStream().use { store(it, "backend".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "backend")
        val tls = MockWebServer().apply {
            dispatcher = this@GameBackend.dispatcher
            protocols = listOf(Protocol.HTTP_1_1)
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            start()
        }
        val plain = MockWebServer().apply { dispatcher = this@GameBackend.dispatcher; start() }
        val proxy = ServerSocket(System.getProperty("backend.port").toInt(), 50, InetAddress.getByName("127.0.0.1"))
        daemon {
            while (true) {
                val client = proxy.accept()
                daemon { relay(client, tls.port, plain.port) }
            }
        }
        started = true
    }

    private fun relay(client: Socket, tlsPort: Int, plainPort: Int) {
        val input = client.getInputStream()
        val head = ByteArrayOutputStream()
        while (!head.toString(Charsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) return client.close()
            head.write(b)
        }
        val server: Socket
        if (head.toString(Charsets.ISO_8859_1).startsWith("CONNECT ")) {
            server = Socket("127.0.0.1", tlsPort)
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        } else {
            server = Socket("127.0.0.1", plainPort)
            server.getOutputStream().write(head.toByteArray())
        }
        daemon { pipe(server, client) }
        pipe(client, server)
    }

    private fun pipe(from: Socket, to: Socket) {
        try {
            from.getInputStream().copyTo(to.getOutputStream())
        } catch (e: Exception) {
        } finally {
            from.close()
            to.close()
        }
    }

    private fun daemon(block: () -> Unit) = Thread(block).apply { isDaemon = true; start() }
}
