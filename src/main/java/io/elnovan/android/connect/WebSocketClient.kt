/*
 * The socket to the Connect relay, built on Java-WebSocket's client. connect(uri) opens a socket to
 * the webSocketServer host with the API key as bearer and, once open, sends the connect message
 * with the wallet address, chainId and uri. Each incoming frame is parsed as a WebSocketMessage and
 * handed to the handlers registered for its event, which run in coroutines off the socket's reader
 * thread; once handlers are removed after they run.
 */
package io.elnovan.android.connect

import com.google.gson.Gson
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.events.ConnectEvents
import io.elnovan.android.utils.http.data.ConnectRequest
import io.elnovan.android.utils.http.data.ConnectRequestData
import io.elnovan.android.utils.http.data.RegisteredEventHandler
import io.elnovan.android.utils.http.data.WebSocketMessage
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.java_websocket.handshake.ServerHandshake

class WebSocketClient(
    private val apiKey: String,
    private val connect: PortalConnect,
    private val webSocketServer: String = "connect.elnovan.io",
) {
    private val gson = Gson()
    private val events: MutableMap<String, MutableList<RegisteredEventHandler>> = ConcurrentHashMap()
    // One at a time, so messages are handled in the order they arrive; a handler that suspends
    // (for example while a signature awaits approval) lets the next one start.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO.limitedParallelism(1) + CoroutineExceptionHandler { _, error ->
            PortalLogger.error("[WebSocketClient] Error in event handler", error)
        }
    )
    private var socket: org.java_websocket.client.WebSocketClient? = null

    /**
     * Session topic, set by PortalConnect from the connected message; read by
     * sendFinalMessageAndDisconnect.
     */
    var topic: String? = null

    val isConnected: Boolean
        get() = socket?.isOpen == true

    fun on(event: String, handler: RegisteredEventHandler) {
        events.getOrPut(event) { CopyOnWriteArrayList() }.add(handler)
    }

    // Removes every handler registered for the event
    fun off(event: String) {
        events.remove(event)
    }

    fun connect(uri: String) {
        socket?.close()
        // A bare host gets wss://, a full ws:// or wss:// URL is kept as given
        val server = if (webSocketServer.startsWith("ws://") || webSocketServer.startsWith("wss://")) {
            webSocketServer
        } else {
            "wss://$webSocketServer"
        }

        socket = object : org.java_websocket.client.WebSocketClient(URI(server), mapOf("Authorization" to "Bearer $apiKey")) {
            override fun onOpen(handshake: ServerHandshake?) {
                PortalLogger.debug("[WebSocketClient] Connected to $server. Sending connect request...")
                send(
                    gson.toJson(
                        ConnectRequest(
                            event = ConnectEvents.Connect.value,
                            data = ConnectRequestData(
                                address = connect.address ?: "",
                                chainId = connect.chainId,
                                uri = uri
                            )
                        )
                    )
                )
            }

            override fun onMessage(message: String?) {
                if (message != null) handleMessage(message)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                PortalLogger.debug("[WebSocketClient] Socket closed ($code): $reason")
            }

            override fun onError(ex: Exception?) {
                PortalLogger.error("[WebSocketClient] Socket error: ${ex?.message}")
            }
        }
        socket?.connect()
    }

    fun send(message: String) {
        socket?.send(message)
    }

    fun disconnect(topic: String?, userInitiated: Boolean = false) {
        send(
            gson.toJson(
                mapOf(
                    "event" to ConnectEvents.Disconnect.value,
                    "data" to mapOf("topic" to topic, "userInitiated" to userInitiated)
                )
            )
        )
    }

    fun sendFinalMessageAndDisconnect() {
        if (isConnected) {
            disconnect(topic, false)
        }
        close()
    }

    fun close() {
        socket?.close()
    }

    private fun handleMessage(message: String) {
        val webSocketMessage = gson.fromJson(message, WebSocketMessage::class.java)
        val handlers = events[webSocketMessage.event] ?: return

        for (registered in handlers) {
            scope.launch {
                registered.handler(webSocketMessage)
                if (registered.once == true) {
                    handlers.remove(registered)
                }
            }
        }
    }
}
