// Stand-in for the backend's connect relay: the WebSocket service that pairs the wallet with a dapp
// (WalletConnect behind it) and passes the dapp's proposals and requests to the wallet. A small
// ws:// server on 127.0.0.1 (Java-WebSocket's server), started by the tests. It records every frame
// the SDK sends, keeps the pairing's state (topic, chain, uri) from them, and sends what a
// dapp would cause through proposeSession / requestSigning / sendError, built from that state.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import mobile.Hex
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class ConnectRelay : AutoCloseable {
    private val gson = Gson()
    private val started = CountDownLatch(1)
    /** Every frame the SDK sent, in order, parsed. */
    val frames = CopyOnWriteArrayList<JsonObject>()
    private val taken = ConcurrentHashMap<String, Int>()

    @Volatile private var socket: WebSocket? = null
    /** The Authorization header of the last handshake. */
    @Volatile var authorization: String? = null
    /** Pairing state, taken from the SDK's connect and chain-change frames. */
    @Volatile var uri: String? = null
    @Volatile var chainId: String? = null
    /** The session topic given out on connect; cleared by a disconnect. */
    @Volatile var topic: String? = null

    private val server = object : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            socket = conn
            authorization = handshake.getFieldValue("Authorization")
        }
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            if (socket == conn) socket = null
        }
        override fun onMessage(conn: WebSocket, message: String) = handle(message)
        override fun onError(conn: WebSocket?, ex: Exception) {}
    }

    init {
        server.isReuseAddr = true
        server.isDaemon = true
        server.start()
        check(started.await(10, TimeUnit.SECONDS)) { "relay did not start" }
    }

    /** The webSocketHost setting for the SDK. */
    val url: String get() = "ws://localhost:${server.port}"

    private fun handle(message: String) {
        val frame = JsonParser.parseString(message).asJsonObject
        val data = frame.getAsJsonObject("data") ?: JsonObject()
        when (frame.get("event")?.asString) {
            "connect" -> {
                uri = data.get("uri").asString
                chainId = data.get("chainId").asString
                // The session the wallet joins gets its own topic; the pairing topic stays in the uri
                val sessionTopic = hex(32)
                topic = sessionTopic
                send("connected", sessionTopic, mapOf(
                    "active" to true,
                    "expiry" to System.currentTimeMillis() / 1000 + 300,
                    "peerMetadata" to peerMetadata(),
                    "relay" to mapOf("protocol" to relayProtocol(), "data" to null),
                    "topic" to sessionTopic,
                ))
            }
            "portal_chainChanged" -> chainId = data.get("chainId").asString
            "disconnect" -> {
                // The relay ends the session and tells the wallet it is gone
                val ended = topic
                topic = null
                send("disconnect", ended ?: data.get("topic")?.takeIf { !it.isJsonNull }?.asString ?: "", null)
            }
        }
        frames.add(frame)
    }

    /** The dapp proposes a session on the current pairing; returns the proposal's message id. */
    fun proposeSession(methods: List<String> = listOf("personal_sign", "eth_sendTransaction", "eth_signTypedData_v4")): String {
        val proposalId = System.currentTimeMillis() * 1000 + SecureRandom().nextInt(1000)
        val pairingTopic = uri!!.removePrefix("wc:").substringBefore("@")
        val chains = listOf("eip155:${chainId!!}")
        return send("portal_dappSessionRequested", topic!!, mapOf(
            "id" to proposalId,
            "params" to mapOf(
                "id" to proposalId,
                "pairingTopic" to pairingTopic,
                "expiry" to System.currentTimeMillis() / 1000 + 300,
                "requiredNamespaces" to mapOf("eip155" to mapOf(
                    "chains" to chains,
                    "methods" to methods,
                    "events" to listOf("chainChanged", "accountsChanged"),
                )),
                "optionalNamespaces" to null,
                "relays" to listOf(mapOf("protocol" to relayProtocol())),
                "proposer" to mapOf("publicKey" to hex(32), "metadata" to peerMetadata()),
            ),
        ))
    }

    /** The dapp asks the wallet to run a method on the session's chain; returns the request id. */
    fun requestSigning(method: String, params: List<Any>): String {
        val payload = mapOf("chainId" to chainId!!, "request" to mapOf("method" to method, "params" to params))
        return send("session_request", topic!!, payload)
    }

    /** The relay reports a failure on the session. */
    fun sendError(code: Int, message: String) {
        send("portal_connectError", topic ?: "", mapOf("code" to code, "message" to message))
    }

    /** The SDK's frames with this event, in order. */
    fun sent(event: String): List<JsonObject> = frames.filter { it.get("event").asString == event }

    /** The next frame with this event not yet taken by an earlier call, waiting for it if need be. */
    fun next(event: String, seconds: Long = 20): JsonObject {
        val index = taken.merge(event, 1, Int::plus)!! - 1
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (System.nanoTime() < deadline) {
            sent(event).getOrNull(index)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("relay got no $event within ${seconds}s")
    }

    private fun send(event: String, topic: String, params: Any?): String {
        val id = UUID.randomUUID().toString()
        val data = mapOf("id" to id, "topic" to topic, "params" to params)
        (socket ?: throw IllegalStateException("no wallet connected")).send(gson.toJson(mapOf("event" to event, "data" to data)))
        return id
    }

    private fun relayProtocol() = uri?.substringAfter("relay-protocol=", "irn")?.substringBefore("&") ?: "irn"

    private fun peerMetadata() = mapOf(
        "name" to "Test Dapp",
        "description" to "Dapp on ${uri?.substringBefore("?")}",
        "url" to "https://dapp.localhost",
        "icons" to listOf("https://dapp.localhost/icon.png"),
    )

    private fun hex(bytes: Int) = Hex.encode(ByteArray(bytes).also { SecureRandom().nextBytes(it) })

    override fun close() {
        server.stop(1000)
    }
}
