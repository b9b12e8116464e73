/*
 * Bridges a dapp relay reached over a WebSocket with the local Provider that holds the wallet
 * address and performs signing. Relay messages reach the private handle* methods through handlers
 * bound in connect(); they parse the Gson payload and raise events on this EventBus for the app.
 * The app answers by emitting approval or rejection events, which closures built per request turn
 * into JSON replies sent back on the socket. The uri, topic and chainId fields are shared by these
 * paths: connect sets uri, a connected message sets topic, and every reply reads chainId.
 */
package io.elnovan.android.connect

import com.google.gson.Gson
import io.elnovan.android.connect.data.DappSessionResponseMessage
import io.elnovan.android.connect.data.Eip155
import io.elnovan.android.connect.data.ProviderRequestData
import io.elnovan.android.connect.data.ProviderRequestPayload
import io.elnovan.android.connect.data.SessionMessageData
import io.elnovan.android.connect.data.SessionProposal
import io.elnovan.android.connect.data.SessionRequestData
import io.elnovan.android.connect.data.SessionResponseData
import io.elnovan.android.connect.data.SignatureReceivedData
import io.elnovan.android.connect.data.SignatureReceivedPayload
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.provider.Provider
import io.elnovan.android.provider.data.PortalProviderRequestWithId
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.SignatureReceivedEvent
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.events.ConnectEvents
import io.elnovan.android.utils.events.EventBus
import io.elnovan.android.utils.events.PortalEvents
import io.elnovan.android.utils.http.data.ChainChangedData
import io.elnovan.android.utils.http.data.ChainChangedMessage
import io.elnovan.android.utils.http.data.RegisteredEventHandler
import io.elnovan.android.utils.http.data.WebSocketError
import io.elnovan.android.utils.http.data.WebSocketMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * gatewayConfig is keyed by numeric chain id; autoApprove is handed to the Provider and also
 * decides whether its signing requests are forwarded to the app.
 */
class PortalConnect(
    private var apiKey: String,
    var chainId: Int,
    keychain: MobileStorageAdapter,
    mpc: PortalMobileMpc,
    private var gatewayConfig: Map<Int, String>,
    private val webSocketServer: String = "connect.elnovan.io",
    autoApprove: Boolean = false,
    apiHost: String = "api.elnovan.io",
    mpcHost: String = "mpc.elnovan.io",
    version: String = "v6"
) : EventBus() {

    /**
     * Re-keys the gateway map to the "eip155:<id>" chain form used by the relay, e.g. 137 becomes
     * "eip155:137"; distinct ints give distinct keys.
     */
    private val rpcConfig = gatewayConfig.mapKeys { (chainId, _) ->
        "eip155:${chainId}"
    }

    /**
     * The Provider gets the re-keyed map, so its chain arguments must use the same "eip155:<id>"
     * form that handleSessionRequest builds.
     */
    private val provider = Provider(
        apiKey,
        keychain,
        rpcConfig,
        mpc,
        autoApprove,
        version = version,
        apiHost = apiHost,
        mpcHost = mpcHost
    )

    /**
     * Assigned only in connect(); reading it earlier throws, so readers check connected first.
     */
    private lateinit var uri: String
    private lateinit var client: WebSocketClient
    /**
     * Session topic from the last connected message; close and disconnect messages reset it to
     * null, and disconnect() passes it as is.
     */
    private var topic: String? = null

    val connected: Boolean get() = client.isConnected
    val address: String? get() = provider.address

    /**
     * bindEvents only registers lambdas, so it can run before client exists. Without autoApprove,
     * provider signing requests go out as PortalConnectSigningRequested, which bindEvents re-emits
     * to the app as PortalSigningRequested.
     */
    init {
        bindEvents()
        client = WebSocketClient(apiKey, this, webSocketServer)
        if (!autoApprove) {
            provider.on(PortalEvents.PortalSigningRequested.value) {
                PortalLogger.info("[PortalConnect] Signing requested for $it...")
                emit(ConnectEvents.PortalConnectSigningRequested.value, it)
            }
        }
    }

    fun connect(uri: String) {
        // Short-circuit order matters: uri is only read when already connected. A different uri
        // always goes on to reconnect.
        if (connected && uri == this@PortalConnect.uri) {
            PortalLogger.debug("[PortalConnect] Client is already connected or connecting to URI. Ignoring request to connect...")
            return
        } else {
            PortalLogger.debug("[PortalConnect] Received request to connect to $uri. Initializing WebSocketClient...")
        }

        // Removing the client handlers before binding them again keeps one registration per event,
        // so repeated connect calls don't dispatch each message twice.
        unbindClientEvents()

        this.uri = uri
        // Blocks the calling thread until client.connect returns, running the work on the IO
        // dispatcher.
        runBlocking(Dispatchers.IO) {
            bindClientEvents()
            PortalLogger.info("[PortalConnect] Dispatching connection request...")
            client.connect(uri)
        }
    }

    fun deinit() {
        // Clears only the handlers on this bus; those registered on the client stay in place.
        clearEventHandlers()
    }

    fun emitGetSessionRequest(requestId: String, topic: String) {
        // Sends {"event":"portal_getSessionRequest","data":{"requestId":…,"topic":…}}.
        val requestData = mapOf(
            "event" to "portal_getSessionRequest",
            "data" to mapOf(
                "requestId" to requestId,
                "topic" to topic
            )
        )

        // Serialization and send failures alike are logged and swallowed, so callers get no error.
        try {
            val gson = Gson()
            val jsonRequestData = gson.toJson(requestData)
            PortalLogger.info("[PortalConnect] Emitting get session request: $jsonRequestData")

            client.send(jsonRequestData)
        } catch (e: Exception) {
            PortalLogger.error("[PortalConnect] Error serializing JSON for getSessionRequest", e)
        }
    }

    /**
     * The new chainId is used by later session replies; the emitted event tells the relay only
     * while connected.
     */
    fun updateChain(newChainId: Int) {
        chainId = newChainId
        emit(ConnectEvents.PortalConnectChainChanged.value, newChainId)
    }

    /**
     * Appends every configured chain to the proposal's required eip155 chains without removing
     * duplicates: ["eip155:1"] with gateway keys 1 and 137 gives
     * ["eip155:1","eip155:1","eip155:137"]. A missing eip155 namespace is built from Eip155
     * defaults; results are built with copy, so the argument object is not reassigned.
     */
    fun addChainsToProposal(sessionMessageData: SessionMessageData): SessionMessageData {
        val eip155 = sessionMessageData.params.params.requiredNamespaces.eip155

        val chains = eip155?.chains ?: listOf()
        val updatedChains = chains + rpcConfig.keys.toList()

        val updatedEip155 = eip155?.copy(chains = updatedChains) ?: Eip155().copy(chains = updatedChains)

        val updatedNamespaces = sessionMessageData.params.params.requiredNamespaces.copy(eip155 = updatedEip155)

        val updatedParams = sessionMessageData.params.params.copy(requiredNamespaces = updatedNamespaces)

        val updatedSessionProposal = sessionMessageData.params.copy(params = updatedParams)

        return sessionMessageData.copy(params = updatedSessionProposal)
    }

    fun disconnect(userInitiated: Boolean = false) {
        client.disconnect(topic, userInitiated)
    }

    fun onDestroy() {
        client.sendFinalMessageAndDisconnect()
    }

    private fun unbindClientEvents() {
        // These names must match those bound in bindClientEvents.
        client.off("close")
        client.off("connected")
        client.off("disconnect")
        client.off("error")
        client.off("portal_connectError")
        client.off("session_request")
        client.off("portal_dappSessionRequested")
    }

    private fun bindClientEvents() {
        // once = false keeps each handler for every later message; "error" and
        // "portal_connectError" share handleError.
        client.on("close", RegisteredEventHandler(::handleClose, once = false))
        client.on("connected", RegisteredEventHandler(::handleConnected, once = false))
        client.on("disconnect", RegisteredEventHandler(::handleDisconnect, once = false))
        client.on("error", RegisteredEventHandler(::handleError, once = false))
        client.on("portal_connectError", RegisteredEventHandler(::handleError, once = false))
        client.on("session_request", RegisteredEventHandler(::handleSessionRequest, once = false))
        client.on("portal_dappSessionRequested", RegisteredEventHandler(::handleDappSessionRequested, once = false))
    }

    private fun bindEvents() {
        on(ConnectEvents.PortalConnectSigningRequested.value) {
            PortalLogger.info("[PortalConnect] Signing requested for $it...")
            emit(ConnectEvents.PortalSigningRequested.value, it)
        }

        // chainId arrives untyped and is sent via toString; uri is safe to read here because
        // connected is checked first.
        on(ConnectEvents.PortalConnectChainChanged.value) { chainId ->
            PortalLogger.debug("[PortalConnect] Chain changed requested: $chainId")
            if (connected) {
                val data = Gson().toJson(
                    ChainChangedMessage(
                        event = ConnectEvents.ChainChanged.value,
                        data = ChainChangedData(
                            topic = topic,
                            uri = uri,
                            chainId = chainId.toString()
                        )
                    )
                )
                client.send(data)
            }
        }

        on(ConnectEvents.PortalSigningApproved.value) { request ->
            PortalLogger.info("[PortalConnect] Signing approved for $request...")
            // Declared lateinit so the lambda can refer to itself and remove its own registration
            // once the matching signature arrives.
            lateinit var handleSignatureReceived: (data: Any) -> Unit
            handleSignatureReceived = {
                PortalLogger.info("[PortalConnect] Received signature. Confirming IDs match for $it...")
                val event = it as SignatureReceivedEvent
                if (event.id == (request as PortalProviderRequestWithId).id) {
                    provider.removeEventListener(PortalEvents.PortalSignatureReceived.value, handleSignatureReceived)
                    emit(ConnectEvents.PortalSignatureReceived.value, it)
                } else {
                    PortalLogger.warn("[PortalConnect] Could not confirm that `signedIt` matched `it` ${it} $request")
                }
            }
            // The listener is registered before the provider hears of the approval, so a signature
            // emitted during that handling is not missed.
            provider.on(PortalEvents.PortalSignatureReceived.value, handleSignatureReceived)
            provider.emit(PortalEvents.PortalSigningApproved.value, request)
        }

        on(ConnectEvents.PortalSigningRejected.value) {
            PortalLogger.info("[PortalConnect] Signature requested for $it...")
            // Hands the rejection to the provider so its pending request can end.
            provider.emit(PortalEvents.PortalSigningRejected.value, it)
        }
    }

    private fun buildHandleSessionApproved(messageData: SessionMessageData): (data: Any) -> Unit {
        // Every pending proposal registers such a closure on the same event, so all of them run;
        // the id check lets only the one built for this proposal reply. address must be set, else
        // the non-null assertion throws.
        return {
            PortalLogger.info("[PortalConnect] Dapp Session approved")
            val approvedData = it as SessionMessageData
            if (approvedData.id == messageData.id) {
                val data = Gson().toJson(
                    DappSessionResponseMessage(
                        event = ConnectEvents.DappSessionApproved.value,
                        data = SessionResponseData(
                            address = address!!,
                            id = approvedData.id,
                            topic = approvedData.topic,
                            chainId = chainId.toString(),
                            params = approvedData.params
                        )
                    )
                )
                client.send(data)
            }
        }
    }

    private fun buildHandleSessionRejected(messageData: SessionMessageData): (data: Any) -> Unit {
        // Same matching as approval, but replies with the DappSessionRejected event; the address
        // must be non-null here too.
        return {
            PortalLogger.info("[PortalConnect] Dapp Session rejected")
            val rejectedData = it as SessionMessageData
            if (rejectedData.id == messageData.id) {
                val data = Gson().toJson(
                    DappSessionResponseMessage(
                        event = ConnectEvents.DappSessionRejected.value,
                        data = SessionResponseData(
                            address = address!!,
                            id = rejectedData.id,
                            topic = rejectedData.topic,
                            chainId = chainId.toString(),
                            params = rejectedData.params
                        )
                    )
                )
                client.send(data)
            }
        }
    }

    private fun buildHandleSigningRejected(
        id: String,
        request: ProviderRequestData,
        topic: String
    ): (data: Any) -> Unit {
        // Matches by method name and params equality rather than by id, so two identical pending
        // requests would both answer one rejection. The event is re-emitted on the provider, not
        // on this bus.
        return {
            PortalLogger.info("[PortalConnect] Session Request Rejected $it")
            val rejectedResult = it as PortalProviderRequestWithId
            if (rejectedResult.method.value == request.method && rejectedResult.params == request.params) {
                provider.emit(ConnectEvents.PortalSigningRejected.value, it)

                // Send rejection to dapp
                val data = Gson().toJson(
                    SignatureReceivedPayload(
                        event = ConnectEvents.SignatureRejected.value,
                        data = SignatureReceivedData(
                            topic = topic,
                            txHash = null,
                            id = id
                        )
                    )
                )
                client.send(data)
            }
        }
    }

    private fun handleClose(message: WebSocketMessage) {
        // Clearing topic first keeps later chain changes and disconnects from naming a dead
        // session; message.data must be non-null.
        topic = null
        this.client.close()
        emit(ConnectEvents.Disconnect.value, message.data!!)
    }

    private fun handleConnected(message: WebSocketMessage) {
        PortalLogger.debug("[PortalConnect] Received connection response: ${message.data}")
        // The topic is stored on both this object and the client, so both can address the session.
        topic = message.data?.topic
        client.topic = message.data?.topic
        emit(ConnectEvents.Connect.value, message.data!!)
    }

    private fun handleDisconnect(message: WebSocketMessage) {
        topic = null
        this.client.close()
        emit(ConnectEvents.Disconnect.value, message.data!!)
    }

    private fun handleDappSessionRequested(message: WebSocketMessage) {
        // Without a wallet address the proposal is dropped silently, since both replies need
        // address.
        if (!address.isNullOrEmpty()) {
            PortalLogger.debug("[PortalConnect] Received dapp session request for v2: $message")
            val params = Gson().fromJson(
                message.data!!.params,
                SessionProposal::class.java
            )
            val sessionMessageData = SessionMessageData(
                id = message.data!!.id,
                topic = message.data!!.topic,
                params = params
            )

            // Reply closures are registered before the request is emitted, so an app that answers
            // synchronously inside the emit is still heard.
            val handleApproval = buildHandleSessionApproved(sessionMessageData)
            val handleRejected = buildHandleSessionRejected(sessionMessageData)
            on(ConnectEvents.DappSessionApproved.value, handleApproval)
            on(ConnectEvents.DappSessionRejected.value, handleRejected)
            emit(ConnectEvents.DappSessionRequested.value, sessionMessageData)
        }
    }

    private fun handleError(message: WebSocketMessage) {
        PortalLogger.error("[PortalConnect] Received error: $message")
        // The error details travel in params and are decoded into WebSocketError before reaching
        // the app.
        val error = Gson().fromJson(
            message.data!!.params,
            WebSocketError::class.java
        )
        emit(ConnectEvents.ConnectError.value, error)
    }

    private suspend fun handleSessionRequest(message: WebSocketMessage) {
        // DApp -> Connect -> Portal -> Connect -> DApp
        PortalLogger.debug("[PortalConnect] Received session request: $message")
        // Decodes params into the provider request plus the chain id it targets.
        val sessionRequestData = SessionRequestData(
            id = message.data!!.id,
            topic = message.data!!.topic,
            params = Gson().fromJson(
                message.data!!.params,
                ProviderRequestPayload::class.java
            )
        )
        val sessionRequestParams = sessionRequestData.params as ProviderRequestPayload
        val request = sessionRequestParams.request

        // A payload chainId of 137 makes "eip155:137", matching the rpcConfig keys.
        val chain = "eip155:${sessionRequestParams.chainId}"
        val id = sessionRequestData.id
        val topic = sessionRequestData.topic

        val method = PortalRequestMethod.valueOf(request.method)
            ?: throw PortalException.Connect.InvalidRequestMethod()
        // Params must be a JSON array; anything else throws, and these throws happen outside the
        // try below, so they reach the caller.
        val params = request.params as? List<Any>
            ?: throw PortalException.Connect.InvalidRequestParams()

        // Registered before the provider call, because a rejection can be emitted while
        // provider.request is still running.
        val handleRejected = buildHandleSigningRejected(id, request, topic)
        on(ConnectEvents.PortalSigningRejected.value, handleRejected)

        try {
            // The provider result must be a String, which is sent back as the signature for this
            // request id.
            val providerResponse = provider.request(chain, method, params)
            this.client.send(
                Gson().toJson(
                    SignatureReceivedPayload(
                        event = ConnectEvents.SignatureReceived.value,
                        data = SignatureReceivedData(
                            topic = topic,
                            txHash = providerResponse.result as String,
                            id = id
                        )
                    )
                )
            )
        } catch (err: Throwable) {
            // On failure the app receives ConnectError; no reply is sent to the dapp from here.
            PortalLogger.error("[PortalConnect] Error in handle session request", err)
            emit(ConnectEvents.ConnectError.value, err)
        } finally {
            // The request has ended, so its rejection listener must not answer later requests.
            removeEventListener(ConnectEvents.PortalSigningRejected.value, handleRejected)
        }
    }
}
