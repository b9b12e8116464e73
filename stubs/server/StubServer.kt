// Stand-in for the SDK's backend services (the client API, the MPC server, the RPC gateway and the
// third-party integrations behind the backend): one small in-memory server on localhost, started by
// the tests. This file is the shared core: HTTP(S) listener, routing and JSON helpers, and the few
// helpers the route files share (API keys and bearer tokens, made-up ids and addresses, token units,
// ABI words); the route files beside it register the endpoints. The chain encodings they need (hex,
// Keccak-256, RLP, addresses, Solana wire transactions) are the stand-in MPC library's
// (stubs/mobile/MobileCrypto.kt). HTTPS uses the self-signed certificate that the build makes in
// target/ (system property stub.keyStore).
package stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import mobile.Hex
import java.io.FileInputStream
import java.math.BigDecimal
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request as a route sees it. */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: String,
) {
    /** The body parsed as JSON (JsonNull when empty or not JSON). */
    val json: JsonElement by lazy {
        runCatching { JsonParser.parseString(body) }.getOrNull() ?: JsonNull.INSTANCE
    }
    val obj: JsonObject get() = if (json.isJsonObject) json.asJsonObject else JsonObject()
    fun header(name: String): String? = headers[name.lowercase()]
}

/** A reply: status and body (any object is written as JSON with Gson). */
class Reply(val status: Int, val body: Any?) {
    companion object {
        fun ok(body: Any?) = Reply(200, body)
        fun error(status: Int, message: String) = Reply(status, mapOf("message" to message, "error" to message))
    }
}

private class Route(val method: String, val pattern: List<String>, val handler: (Call) -> Reply)

class StubServer(tls: Boolean = true) : AutoCloseable {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val routes = mutableListOf<Route>()
    /** Every call received, in order, as "METHOD /path". */
    val log: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val server: HttpServer = if (tls) {
        HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { httpsConfigurator = HttpsConfigurator(sslContext()) }
    } else {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    }

    val port: Int get() = server.address.port
    /** The host setting for the SDK: "localhost:PORT". */
    val host: String get() = "localhost:$port"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { handle(it) }
        server.start()
    }

    /** Registers a route; pattern segments written {name} are captured into Call.params. */
    fun route(method: String, pattern: String, handler: (Call) -> Reply) {
        synchronized(routes) { routes.add(Route(method, pattern.trim('/').split('/'), handler)) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val segments = path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        log.add("${exchange.requestMethod} $path")
        val reply = try {
            val match = synchronized(routes) { routes.toList() }.firstNotNullOfOrNull { route ->
                if (route.method != exchange.requestMethod || route.pattern.size != segments.size) return@firstNotNullOfOrNull null
                val params = mutableMapOf<String, String>()
                for (i in segments.indices) {
                    val p = route.pattern[i]
                    if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = segments[i]
                    else if (p != segments[i]) return@firstNotNullOfOrNull null
                }
                route to params
            }
            match?.let { (route, params) -> route.handler(Call(exchange.requestMethod, path, params, query, headers, body)) }
                ?: Reply.error(404, "No stand-in route for ${exchange.requestMethod} $path")
        } catch (e: Exception) {
            Reply.error(500, e.toString())
        }
        val bytes = when (val b = reply.body) {
            null -> ByteArray(0)
            is String -> b.toByteArray()
            is JsonElement -> b.toString().toByteArray()
            else -> gson.toJson(b).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }

    override fun close() = server.stop(0)

    private fun sslContext(): SSLContext {
        val keyStore = KeyStore.getInstance("PKCS12")
        val password = "changeit".toCharArray()
        FileInputStream(System.getProperty("stub.keyStore") ?: "target/stub-tls.p12").use { keyStore.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }
}

// Helpers the route files share.

/** The bearer token the call carries (Authorization: Bearer …), if any. */
fun Call.bearer(): String? = header("Authorization")?.removePrefix("Bearer ")?.takeIf { it.isNotBlank() }

/** Whether the call carries the state's client API key as bearer token, as the backend requires. */
fun Call.hasApiKey(state: StubState): Boolean = header("Authorization") == "Bearer ${state.apiKey}"

/** Registers a route that needs the client API key: a call without it gets a 401 with [refusal]. */
fun StubServer.keyedRoute(state: StubState, method: String, pattern: String, refusal: String = "Unknown API key", handler: (Call) -> Reply) =
    route(method, pattern) { call -> if (!call.hasApiKey(state)) Reply.error(401, refusal) else handler(call) }

/** A field's text when it is a JSON string, number or boolean; null otherwise. */
fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

/** A field when it is a JSON object; an empty object otherwise. */
fun JsonObject.child(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

/** SHA-256 of the parts joined with "|": the seed of the made-up ids, hashes and addresses the stand-ins hand out. */
fun sha256(vararg parts: Any?): ByteArray = MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray())

/** A made-up EVM address from the parts: the first 20 bytes of their [sha256]. */
fun addressOf(vararg parts: Any?): String = "0x" + Hex.encode(sha256(*parts)).take(40)

/** A raw token amount in whole units of a token with [decimals] places, without trailing zeros ("1.5"). */
fun units(raw: BigInteger, decimals: Int): String = BigDecimal(raw, decimals).stripTrailingZeros().toPlainString()

/** One 32-byte ABI word as 64 hex digits: an address (or other hex value), or an unsigned integer. */
fun word(hex: String): String = hex.removePrefix("0x").lowercase().padStart(64, '0')
fun word(v: BigInteger): String = v.toString(16).padStart(64, '0')
