/*
 * Routes wallet requests for a chain down one of three paths. A few account and permission methods
 * are answered locally. Methods the chain marks as signed wait for approval and then go to an MPC
 * signer, and every other method is posted as JSON-RPC to the URL configured for that chainId. A
 * string-keyed map of handler lists acts as a small event bus shared by on, once, emit and
 * removeEventListener. getApproval uses that bus to register approval and rejection listeners,
 * emit a signing-requested event and poll the flags those listeners set. So unless autoApprove is
 * on, a PortalSigningRequested handler must be registered before a signing request, and something
 * must later emit the approved or rejected event carrying the same request.
 */
package io.elnovan.android.provider

import com.google.gson.Gson
import io.elnovan.android.connect.PortalConnect
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.mpc.PresignatureSource
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.provider.data.EthRequestMethods
import io.elnovan.android.provider.data.EventHandler
import io.elnovan.android.provider.data.PortalProviderRequestWithId
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalProviderRpcResponse
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.PortalSignRequest
import io.elnovan.android.provider.data.RequestOptions
import io.elnovan.android.provider.data.SignatureReceivedEvent
import io.elnovan.android.provider.signers.MpcSigner
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.PortalRequests
import io.elnovan.android.utils.blockchain.PortalBlockchain
import io.elnovan.android.utils.events.ConnectEvents
import io.elnovan.android.utils.events.PortalEvents
import io.elnovan.android.utils.requesters.HttpRequester
import io.elnovan.android.utils.resolveTraceId
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * rpcConfig maps a chainId string to its RPC URL, and both the RPC and the signing paths throw
 * NoRpcUrlFoundForChainId when the chainId has no entry; mpc and presignatureSource are only
 * passed on to the signer built below.
 */
open class Provider(
    val apiKey: String,
    internal val keychain: MobileStorageAdapter,
    private val rpcConfig: Map<String, String>,
    mpc: PortalMobileMpc,
    var autoApprove: Boolean = false,
    // Feature flags
    private val featureFlags: FeatureFlags? = null,
    private val version: String = "v6",
    private var apiHost: String = "api.wallet-sdk.example",
    private val mpcHost: String = "mpc.wallet-sdk.example",
    // Dependency injection
    private val requests: PortalRequests = PortalRequests(),
    presignatureSource: PresignatureSource? = null,
) {
    // Listener lists, safe to change from one thread while another emits or changes them
    private val events = ConcurrentHashMap<String, MutableList<EventHandler>>()

    // Gson parser to convert the request payload to a string
    private val gson = Gson()

    // Api client class
    private val portalApi = HttpRequester(apiHost)

    @Deprecated(
        "This field is only here for legacy support. Once legacy methods using it are removed, it will be removed"
    )
    var legacyEthChainId = 1

    /**
     * Built once at construction from the same keychain, version and feature flags, and every
     * approved signing request goes through this single instance.
     */
    private val signer = MpcSigner(
        keychain = keychain,
        mpcUrl = mpcHost,
        mpc = mpc,
        version = version,
        featureFlags = featureFlags,
        presignatureSource = presignatureSource
    )

    /* ----------------------------------------------------------------------------------------------
        Client public methods
     */

    /**
     * This will be removed soon
     *
     * @return the cached EIP155 address
     */
    @Deprecated(
        "This will be removed soon. Please use getAddress(chainId)",
        replaceWith = ReplaceWith("getAddress(chainId)")
    )
    /**
     * Reads only the cached EIP155 entry, so it ignores chainId and stays null until the keychain
     * has cached that address.
     */
    internal val address: String?
        get() = keychain.cachedAddresses[PortalNamespace.EIP155]

    /**
     * Emmits a new event
     *
     * @param event
     * @param data
     */
    fun emit(
        event: String,
        data: Any,
    ) {
        // An event that was never registered is skipped silently, while a registered event whose
        // list has been emptied logs a warning and returns.
        if (events.containsKey(event)) {
            // Iterates over a copy so that removing once handlers inside the loop does not change
            // the list being walked; handlers added during dispatch are not called by this emit.
            val eventHandlers = events[event]?.toList() ?: emptyList()
            if (eventHandlers.isEmpty()) {
                PortalLogger.warn("[PortalProvider] No event handlers found for event: $event. Ignoring...")
                return
            }
            for (eventHandler in eventHandlers) {
                eventHandler.handler(data)
                // A once handler is removed only after it has run, so if any handler throws, the
                // later handlers do not run and that once handler stays registered.
                if (eventHandler.once) {
                    events[event]?.remove(eventHandler)
                }
            }
        }
    }

    // Sets an event handler for an event
    fun on(
        event: String,
        handler: (Any) -> Unit,
    ) {
        // The list is created on first use and handlers are appended, so emit calls them in
        // registration order, and registering the same lambda twice makes it run twice.
        if (!events.containsKey(event)) {
            events.putIfAbsent(event, CopyOnWriteArrayList())
        }
        events[event]?.add(EventHandler(handler, false))
    }

    // Sets an single use event handler for a particular event
    fun once(
        event: String,
        handler: (Any) -> Unit,
    ) {
        if (!events.containsKey(event)) {
            events.putIfAbsent(event, CopyOnWriteArrayList())
        }
        events[event]?.add(EventHandler(handler, true))
    }

    /**
     * Removes the listener for a specific event. If no handler is provided, all listeners are removed.
     *
     * @param event
     * @param handler (optional)
     */
    fun removeEventListener(
        event: String,
        handler: ((Any) -> Unit)? = null,
    ) {
        if (events.containsKey(event)) {
            // Copied for the same reason as in emit, because matching handlers are removed from
            // the live list while this loop runs.
            val eventHandlers = events[event]?.toList() ?: emptyList()
            for (eventHandler in eventHandlers) {
                // Check if the handler provided is the same or if we should remove all handlers
                if (handler == null || handler == eventHandler.handler) {
                    events[event]?.remove(eventHandler)
                }
            }
        }
    }

    @Deprecated(
        message = "Use request with RequestOptions instead",
        replaceWith = ReplaceWith("request(chainId, method, params, connect, RequestOptions(signatureApprovalMemo = signatureApprovalMemo))")
    )
    open suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        connect: PortalConnect? = null,
        signatureApprovalMemo: String?,
    ): PortalProviderResult {
        // Wraps only the memo into RequestOptions, so every other option keeps its default.
        return this.request(chainId, method, params, connect, RequestOptions(signatureApprovalMemo = signatureApprovalMemo))
    }

    /**
     * Generates Java overloads that leave out the trailing connect and options arguments.
     */
    @JvmOverloads
    open suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        connect: PortalConnect? = null,
        options: RequestOptions? = null,
    ): PortalProviderResult =
        withContext(Dispatchers.IO) {
            // Resolve blockchain type based on namespace
            val blockchain = PortalBlockchain(chainId)

            // Validate supported request methods
            if (!blockchain.isMethodSupported(method)) {
                // Thrown before an id is generated or any network call is made.
                throw PortalException.Provider.UnsupportedRequestMethod(method.value)
            }

            // Generate the request id and resolve the traceId
            val id = UUID.randomUUID().toString()
            // Resolved once here and handed to whichever path handles the method.
            val traceId = resolveTraceId(options?.traceId)

            when (method) {
                // Both methods return the keychain address for this chainId without asking for
                // approval, and throw NoAddress when none is stored.
                PortalRequestMethod.eth_accounts, PortalRequestMethod.eth_requestAccounts -> {
                    keychain.getAddress(chainId)?.let {
                        PortalProviderResult(id, it)
                    } ?: run {
                        throw PortalException.Provider.NoAddress()
                    }
                }
                // The result is the four-character string "null", not a Kotlin null.
                PortalRequestMethod.wallet_switchEthereumChain -> {
                    // On Android, this is a no-op. This method api should return null
                    PortalProviderResult(id, "null")
                }

                PortalRequestMethod.wallet_revokePermissions -> {
                    // This api is not supported at this time. This method api should return null
                    PortalProviderResult(id, "null")
                }
                PortalRequestMethod.wallet_requestPermissions -> {
                    // This api is not supported at this time. This method api should return null
                    PortalProviderResult(id, "null")
                }

                else -> {
                    // The signing payload reuses the same id, which getApproval listeners match
                    // against. The resolved traceId is passed on, and handleSignRequest falls back
                    // to options.traceId only when that argument is null.
                    if (blockchain.shouldMethodBeSigned(method)) {
                        // This is a signing method
                        val payload = PortalProviderRequestWithId(id, chainId, method, params)
                        handleSignRequest(chainId, payload, id, blockchain, connect, options, traceId)
                    } else {
                        // This a JSON RPC Request
                        handleRpcRequest(chainId, method, params, id, traceId)
                    }
                }
            }
        }

    /**
     * This internal function prompts the requesting App for approval of the request.
     *
     * @param request The full signing request (method, params, etc.) awaiting caller approval.
     * @param connect If set, this is being called by the Portal Connect client, and therefore the
     * connect signing requested event will be emitted.
     */
    private suspend fun getApproval(
        request: PortalProviderRequestWithId,
        connect: PortalConnect? = null,
    ): Boolean =
        withContext(Dispatchers.IO) {
            // Both flags are captured by the handler lambdas, set by whichever thread emits the
            // approval or rejection event, and read by the polling loop below.
            var approved = false
            var processed = false

            val handleApproval: (Any) -> Unit = { data ->
                val approvedRequest = data as PortalProviderRequestWithId
                if (approvedRequest.id == request.id) {
                    PortalLogger.info("[PortalProvider] Signature approved")
                    // Validate that the approved request matches the original request
                    if (approvedRequest.method == request.method && approvedRequest.params == request.params) {
                        approved = true
                        processed = true
                    }
                }
            }

            val handleRejection: (Any) -> Unit = { data ->
                val rejectedRequest = data as PortalProviderRequestWithId
                if (rejectedRequest.id == request.id) {
                    PortalLogger.info("[PortalProvider] Signature rejected")
                    // Validate that the rejected request matches the original request
                    if (rejectedRequest.method == request.method && rejectedRequest.params == request.params) {
                        approved = false
                        processed = true
                    }
                }
            }

            // Check if signature approval is enabled
            if (autoApprove) {
                // With autoApprove on, no listener is registered and no event is emitted, so the
                // result is true at once.
                approved = true
                processed = true
            } else {
                // Confirm there is a PortalSigningRequested binding
                val bindings = events[PortalEvents.PortalSigningRequested.value]
                // Thrown before the approval listeners are registered, so a failed check adds
                // nothing to the event lists.
                if (bindings.isNullOrEmpty()) {
                    throw PortalException.Provider.NoBindingForSigningApprovalFound()
                }
                // Register events for approval
                this@Provider.on(PortalEvents.PortalSigningApproved.value, handleApproval)
                this@Provider.on(PortalEvents.PortalSigningRejected.value, handleRejection)

                // Prompt for transaction approval
                if (connect != null) {
                    // When called for a Connect client, the request is emitted only on that
                    // client's bus and not on this provider's bus.
                    connect.emit(ConnectEvents.PortalConnectSigningRequested.value, request)
                } else {
                    // Without connect, the request is emitted on this provider's own bus under the
                    // name portal_signingRequested.
                    this@Provider.emit("portal_signingRequested", request)
                }

                // Wait until the request has been processed
                while (!processed) {
                    // Blocks the current IO thread in half-second steps with no time limit, and
                    // returns only after a matching approval or rejection has set processed.
                    Thread.sleep(500L)
                }
                // Answered, so this request's handlers are taken off the bus again.
                this@Provider.removeEventListener(PortalEvents.PortalSigningApproved.value, handleApproval)
                this@Provider.removeEventListener(PortalEvents.PortalSigningRejected.value, handleRejection)
            }

            approved
        }

    /**
     * Handles a request to execute the request against an RPC.
     *
     * @param chainId The chainId the request should be executed.
     * @param method The specific RPC method to execute.
     * @param params The parameters for the RPC method.
     * @return A `PortalProviderResult` containing the result of the RPC call.
     */
    internal suspend fun handleRpcRequest(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        id: String,
        traceId: String? = null,
    ): PortalProviderResult {
        // Resolve the rpc endpoint for the specific chainId
        val rpcUrl = rpcConfig[chainId] ?: throw PortalException.Provider.NoRpcUrlFoundForChainId(chainId)

        // JSON-RPC 2.0 envelope whose id is always 0; the caller's id appears only in the returned
        // result. For example, eth_blockNumber with no params is sent as
        // {"method":"eth_blockNumber","params":[],"id":0,"jsonrpc":"2.0"}.
        val payload =
            mutableMapOf<String, Any?>(
                "method" to method.value,
                "params" to params,
                "id" to 0,
                "jsonrpc" to "2.0",
            )
        val payloadJson = gson.toJson(payload)

        // The apiKey is sent only when the RPC URL starts with the prefix checked here, and every
        // other endpoint gets null.
        val response = requests.post(URL(rpcUrl), if (rpcUrl.startsWith("https://api.wallet-sdk.")) apiKey else null, payloadJson, traceId)

        // Parse and return the response
        val result = gson.fromJson(response, PortalProviderRpcResponse::class.java)

        // Handle rpc errors
        result.error?.let {
            // Any error object in the response becomes an RpcError with its code and message;
            // otherwise the whole parsed response is wrapped with the caller's id.
            throw PortalException.Api.RpcError(it.code, it.message)
        }

        return PortalProviderResult(id, result)
    }

    /**
     * Prompts the user for signing approval and returns an appropriate PortalProviderResult
     *
     * @param chainId
     * @param payload
     * @param id
     * @param blockchain
     * @param connect
     * @param options
     * @param traceId
     * @return
     */
    internal suspend fun handleSignRequest(
        chainId: String,
        payload: PortalProviderRequestWithId,
        id: String,
        blockchain: PortalBlockchain,
        connect: PortalConnect?,
        options: RequestOptions? = null,
        traceId: String? = null,
    ): PortalProviderResult =
        withContext(Dispatchers.IO) {
            // Ask for approval
            val approved = getApproval(payload, connect)

            // Sign Request
            if (approved) {
                // Retrieve request params
                val params = payload.params ?: throw PortalException.Provider.InvalidRequestParams()

                // Resolve rpc endpoint
                val rpcUrl = rpcConfig[chainId] ?: throw PortalException.Provider.NoRpcUrlFoundForChainId(chainId)

                // Execute sign request
                val result =
                    signer.sign(
                        apiKey, chainId, blockchain.curve,
                        PortalSignRequest(payload.method, params), rpcUrl, options?.signatureApprovalMemo,
                        options?.sponsorGas,
                        traceId ?: options?.traceId
                    )

                // Handle result
                if (result.isEmpty()) {
                    // An empty signature string from the signer counts as a failure, not as a
                    // result.
                    throw PortalException.Provider.NoSignatureFoundInSignResult()
                } else {
                    // Listeners such as PortalConnect match the signature to the request by its id.
                    EthRequestMethods.entries.firstOrNull { it.value == payload.method.value }?.let {
                        emit(PortalEvents.PortalSignatureReceived.value, SignatureReceivedEvent(payload.id, it, params, result))
                    }
                    PortalProviderResult(id, result)
                }
            } else {
                // Reached both when a listener rejects the request and when a matching approval
                // never set approved, so both end as UserDeclinedApproval.
                throw PortalException.Provider.UserDeclinedApproval()
            }
        }

    /**
     * Uses the same lookup and exception as the request paths, so callers can check a chain's
     * configuration before sending requests.
     */
    fun getRpcUrlForChain(chainId: String): String =
        rpcConfig[chainId] ?: throw PortalException.Provider.NoRpcUrlFoundForChainId(chainId)

    suspend fun getAddress(chainId: String) =
        keychain.getAddress(chainId)

    suspend fun getAddress(namespace: PortalNamespace) =
        keychain.getAddress(namespace)

    // Update the active chain id
    fun updateChain(
        newChainId: String,
        connect: PortalConnect? = null,
    ) {
        // Only emits events, always on this provider's bus and also on the Connect bus when one is
        // given, and changes no field of this class.
        emit(PortalEvents.ChainChanged.value, newChainId)
        if (connect != null) {
            connect.emit(ConnectEvents.PortalConnectChainChanged.value, newChainId)
        }
    }
}
