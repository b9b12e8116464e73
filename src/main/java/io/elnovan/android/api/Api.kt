/*
 * Wraps the backend's HTTP endpoints for the current client: it reads and caches client data,
 * stores and fetches backup cipher text, reports where shares are kept, updates share-pair status,
 * builds transactions, reads assets and sends analytics events. Requests take one of two routes.
 * Suspend methods call PortalRequests with the API key and an optional trace id. Blocking methods
 * build a request on the HttpRequester with the shared bearer headers and call send. Every
 * response is a raw string parsed by one Gson instance, and most calls then send a track event
 * inside their own try, so a metrics failure never fails the caller. Many methods come in pairs,
 * where the shorter overload passes a null trace id.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.elnovan.android.api.data.BlockaidValidateTrxRes
import io.elnovan.android.api.data.ClientCipherTextResponse
import io.elnovan.android.api.data.ClientPrepareEjectResponse
import io.elnovan.android.api.data.ClientResponse
import io.elnovan.android.api.data.Dapp
import io.elnovan.android.api.data.EvaluateTransactionOperationType
import io.elnovan.android.api.data.EvaluateTransactionParam
import io.elnovan.android.api.data.FundParams
import io.elnovan.android.api.data.FundResponse
import io.elnovan.android.api.data.GetTransactionsOrder
import io.elnovan.android.api.data.MetricsResponse
import io.elnovan.android.api.data.Network
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.api.data.ShareStatusUpdateRequest
import io.elnovan.android.api.data.Transaction
import io.elnovan.android.api.data.BackupSharePairMetadata
import io.elnovan.android.api.data.SigningSharePairMetadata
import io.elnovan.android.api.data.buildtransaction.BuildEip115TransactionResponse
import io.elnovan.android.api.data.buildtransaction.BuildSolanaTransactionResponse
import io.elnovan.android.api.data.buildtransaction.BuildTransactionParam
import io.elnovan.android.api.data.ntfassetsbychain.GetAssetsByChainResponse
import io.elnovan.android.api.data.ntfassetsbychain.GetNftAssetsByChainResponse
import io.elnovan.android.api.data.ntfassetsbychain.NftAssets
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.mpc.data.GenerateWithEnclaveApiRequest
import io.elnovan.android.mpc.data.GenerateWithEnclaveApiResponse
import io.elnovan.android.mpc.data.MpcMetadata
import io.elnovan.android.provider.Provider
import io.elnovan.android.swaps.data.Quote
import io.elnovan.android.swaps.data.QuoteArgs
import io.elnovan.android.utils.PORTAL_TRACE_ID_HEADER
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.PortalRequests
import io.elnovan.android.utils.resolveTraceId
import io.elnovan.android.utils.events.MetricsEvents
import io.elnovan.android.utils.extensions.extractError
import io.elnovan.android.utils.extensions.isErrorResponse
import io.elnovan.android.utils.extensions.toUrl
import io.elnovan.android.utils.requesters.HttpRequester
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 *  This class represents the internal API client for the Portal backend. Consumers of this class
 *  pass in an API key and the host they want to connect to.
 */
open class Api(
    apiHost: String,
    private val apiKey: String,
    private val requests: PortalRequests = PortalRequests(),
    private val provider: Provider,
    private val featureFlags: FeatureFlags? = null,
    private val enclaveApiHost: String = "mpc-client.elnovan.io"
) {

    /**
     * Holds the client parsed by getClient. Once it is non-null, getClient returns it and skips
     * the network. It is internal, so other code in the module can read or replace it.
     */
    internal var _cachedClient: ClientResponse? = null

    // Converting the env param to an actual apiHost
    val host = if (apiHost.startsWith("10.0.2.2")) "http://" + apiHost else "https://" + apiHost
    /**
     * One Gson instance does all parsing and serializing here. List responses go through a
     * TypeToken so the element type is kept.
     */
    private val gson = Gson()
    /**
     * Blocking requester rooted at host. Methods build full URLs as api.baseUrl plus a path. It is
     * open, so a subclass can replace it.
     */
    open val api: HttpRequester = HttpRequester(this.host)
    /**
     * These feature clients are created only on first access. Each one is built from the same
     * host, apiKey and requests as this class.
     */
    val yieldxyz by lazy { YieldXyzApi(host, apiKey, requests) }
    val lifi by lazy { LifiTradingApi(this.host, apiKey, requests) }
    val zeroX by lazy { ZeroXTradingApi(this.host, apiKey, requests) }
    val hypernative by lazy { HypernativeApi(this.host, apiKey, requests) }
    val blockaid by lazy { BlockaidApi(this.host, apiKey, requests) }
    val delegations by lazy { DelegationsApi(this.host, apiKey, requests) }
    val evmAccountType by lazy { EvmAccountTypeApi(this.host, apiKey, requests) }
    val transactionDetails by lazy { TransactionDetailsApi(this.host, apiKey, requests) }
    val noah by lazy { NoahApi(this.host, apiKey, requests) }

    // ---------------------------------------------------------------------------------------------
    //
    //  Companion Methods
    //
    // ---------------------------------------------------------------------------------------------
    companion object {
        private val TAG = Api::class.simpleName
    }

    /**
     * Default headers for every HttpRequester call. headersWithTraceId copies this map rather than
     * changing it, so a trace id added for one request never reaches the others.
     */
    private val headers: MutableMap<String, String> = mutableMapOf(
        "Content-Type" to "application/json",
        "Authorization" to "Bearer $apiKey"
    )

    /**
     * Fetches client data from the API.
     *
     * @return A Deferred object containing the ClientResponse.
     */
    @Deprecated(
        message = "Use Api.getClient() instead",
        replaceWith = ReplaceWith("getClient()")
    )
    /**
     * Each read of this property starts a new coroutine in GlobalScope, so two reads give two
     * Deferreds. Once the first read succeeds, later reads resolve from _cachedClient. An error is
     * logged and rethrown, and it surfaces when the Deferred is awaited.
     */
    val client: Deferred<ClientResponse>
        get() = GlobalScope.async {
            try {
                return@async getClient()
            } catch (err: Throwable) {
                PortalLogger.error("[Api] Failed to get client", err)
                throw err
            }
        }

    /**
     * Overload without a trace id; it passes null through.
     */
    open suspend fun getClient(): ClientResponse = getClient(null)

    /**
     * Fetches client data from the API.
     *
     * @return A ClientResponse containing the client data.
     */
    open suspend fun getClient(
        traceId: String?
    ): ClientResponse {
        // On a cache hit the method returns at once, with no request and no GetClient event.
        if (_cachedClient != null) {
            return _cachedClient as ClientResponse
        }

        val url = URL("$host/api/v3/clients/me")
        // The raw JSON is parsed straight into ClientResponse. Any error from the request or from
        // Gson propagates before the cache is set, so a failed call leaves the cache as it was.
        val clientResponse = requests.get(url, apiKey, traceId)
        val client = gson.fromJson(clientResponse, ClientResponse::class.java)

        // The event is sent before the cache is set, but its failure is swallowed, so the client
        // is cached either way.
        try {
            track(MetricsEvents.GetClient.eventName, mutableMapOf("path" to "/api/v3/clients/me"))
        } catch (e: Throwable) {
            // Metrics are best-effort
        }
        // This is reached only when the request and the parse did not throw.
        _cachedClient = client

        return client
    }

    /**
     * Overload without a trace id; it passes null through.
     */
    open suspend fun getClientCipherText(backupSharePairId: String): String? =
        getClientCipherText(backupSharePairId, null)

    /**
     * Retrieves the cipher text for the client's backup share pair
     *
     * @param backupSharePairId The ID of the backup share pair
     * @return The cipher text for the client's backup share pair
     */
    open suspend fun getClientCipherText(
        backupSharePairId: String,
        traceId: String?,
    ): String? {
        // The share-pair id goes into the path as given; for example, id abc gives
        // /api/v3/clients/me/backup-share-pairs/abc/cipher-text after the host.
        val uri = "$host/api/v3/clients/me/backup-share-pairs/$backupSharePairId/cipher-text"
        val url = URL(uri)

        val response = requests.get(url, apiKey, traceId)
        val clientCipherTextResponse = gson.fromJson(
            response,
            ClientCipherTextResponse::class.java
        )

        try {
            // The path property is the full URL with the host prefix removed. For example, host
            // plus /api/v3/clients/me/backup-share-pairs/abc/cipher-text is sent as just that
            // path.
            track(
                MetricsEvents.GetClientCipherText.eventName,
                mutableMapOf<String, Any>(
                    "backupSharePairId" to backupSharePairId,
                    "path" to url.toString().replace(host, "")
                )
            )
        } catch (e: Throwable) {
            // Metrics are best-effort
        }

        // Only the cipherText field is returned, and the return type allows null.
        return clientCipherTextResponse.cipherText
    }

    @JvmOverloads
    open fun ejectClient(traceId: String? = null): Result<Boolean> {
        val body = mapOf<String, String>(
            "clientPlatform" to MpcMetadata.CLIENT_PLATFORM,
            "clientPlatformVersion" to "9.1.0"
        )

        // This is a copy of the shared headers with the trace id added, so this request carries
        // X-Portal-Trace-Id while headers stays unchanged.
        val headers = headersWithTraceId(traceId)

        val path = "/api/v3/clients/me/eject"
        val httpReq =
            api.buildHttpRequest(
                api.baseUrl + path,
                "POST",
                headers,
                body
            )
        val resBody = httpReq.send()

        // Success depends on the body: an empty body gives success(true) and any other body gives
        // success(false). Exceptions from send are not caught here, so they escape instead of
        // becoming a failure Result.
        return Result.success(resBody == "")
    }
    // Getting Enabled Dapps from network - getEnabledDapps
    open fun getEnabledDapps(): List<Dapp> {
        val path = "/api/v1/config/dapps"
        // Uses the shared headers, so no trace id is sent.
        val httpReq = api.buildHttpRequest(api.baseUrl + path, "GET", headers)

        val rawDapps = httpReq.send()
        PortalLogger.debug("[Portal.HttpRequester] Http Response: $rawDapps")
        // TypeToken gives Gson the full List<Dapp> type. A plain class literal would lose the
        // element type to erasure.
        val parsed: List<Dapp> =
            gson.fromJson(rawDapps, object : TypeToken<List<Dapp>>() {}.type)

        try {
            track(MetricsEvents.GetEnabledDapps.eventName, mutableMapOf("path" to "/api/v1/config/dapps"))
        } catch (e: Throwable) {
            // Metrics are best-effort
        }

        return parsed
    }

    // Getting Registered suppoerted Networks and Chains - getNetworks
    open fun getNetworks(): List<Network> {
        val path = "/api/v1/config/networks"
        val httpReq = api.buildHttpRequest(api.baseUrl + path, "GET", headers)
        // send returns the body directly, so this call waits on the current thread. Errors from
        // send or the parse propagate to the caller.
        val rawNetworks = httpReq.send()
        PortalLogger.debug("[Portal.HttpRequester] Http Response: $rawNetworks")
        val parsed: List<Network> =
            gson.fromJson(rawNetworks, object : TypeToken<List<Network>>() {}.type)

        try {
            track(MetricsEvents.GetNetworks.eventName, mutableMapOf("path" to "/api/v1/config/networks"))
        } catch (e: Throwable) {
            // Metrics are best-effort
        }

        return parsed
    }

    /**
     * Switches to Dispatchers.IO and hands this Api to getQuoteRequest, returning its Result
     * unchanged.
     */
    open suspend fun getQuote(
        chainId: String,
        swapsApiKey: String,
        args: QuoteArgs
    ): Result<Quote> = withContext(Dispatchers.IO) {
        getQuoteRequest(args, this@Api, chainId, swapsApiKey)
    }

    /**
     * Same pattern as getQuote: it runs on the IO dispatcher and delegates to getSourcesRequest
     * with this Api.
     */
    open suspend fun getSources(
        chainId: String,
        swapsApiKey: String
    ): Result<Map<String, String>> = withContext(Dispatchers.IO) {
        getSourcesRequest(swapsApiKey, chainId, this@Api)
    }

    /**
     * Null limit, offset or order are passed on as they are; getTransactionsRequest decides what
     * they mean.
     */
    open suspend fun getTransactions(
        chainId: String,
        limit: Int? = null,
        offset: Int? = null,
        order: GetTransactionsOrder? = null
    ): Result<List<Transaction>> = withContext(Dispatchers.IO) {
        getTransactionsRequest(chainId, limit, offset, order, this@Api)
    }

    open suspend fun fund(
        chainId: String,
        params: FundParams
    ): Result<FundResponse> {
        // Any error, including a failed parse, is caught and returned as Result.failure rather
        // than thrown.
        return try {
            val body = mapOf(
                "amount" to params.amount,
                "chainId" to chainId,
                "token" to params.token
            )
            val url = "$host/api/v3/clients/me/fund".toUrl()
            // No trace id is passed on this POST, and no metrics event follows it.
            val rawResponse = requests.post(url, apiKey, gson.toJson(body))
            val response = gson.fromJson(rawResponse, FundResponse::class.java)

            Result.success(response)
        } catch (err: Throwable) {
            Result.failure(err)
        }
    }

    open suspend fun prepareEject(
        walletId: String,
        backupMethod: BackupMethods
    ): String = prepareEject(walletId, backupMethod, null)

    open suspend fun prepareEject(
        walletId: String,
        backupMethod: BackupMethods,
        traceId: String?
    ): String {
        // Runs prepareEjectRequest on the IO dispatcher and returns its String. Errors from it are
        // not wrapped in a Result.
        return withContext(Dispatchers.IO) {
            prepareEjectRequest(this@Api, walletId, backupMethod, traceId)
        }
    }

    open suspend fun refreshClient() {
        refreshClient(null)
    }

    open suspend fun refreshClient(traceId: String?) {
        // Delegates to refreshClientRequest on the IO dispatcher. Any change to _cachedClient
        // happens in that helper, not here.
        return withContext(Dispatchers.IO) {
            refreshClientRequest(this@Api, traceId)
        }
    }

    open suspend fun evaluateTransaction(
        chainId: String,
        transaction: EvaluateTransactionParam,
        operationType: EvaluateTransactionOperationType? = null,
    ): Result<BlockaidValidateTrxRes> {
        return try {
            // chainId is placed into the query string as given; for example, eip155:1 gives
            // ?chainId=eip155:1.
            val url = URL("$host/api/v3/clients/me/evaluate-transaction?chainId=$chainId")
            // The map is copied into a mutable one so operationType can be added without altering
            // the map from the transaction.
            val body = transaction.toMap().toMutableMap()
            // The operationType key is sent only when a value is given; when it is null, the key
            // is absent from the body.
            if (operationType != null) {
                body["operationType"] = operationType
            }
            val rawResponse = requests.post(url, apiKey, gson.toJson(body))

            PortalLogger.debug("[PortalEx] Response: $rawResponse")

            Result.success(gson.fromJson(rawResponse, BlockaidValidateTrxRes::class.java))
        } catch (err: Throwable) {
            Result.failure(err)
        }
    }

    open suspend fun storeClientCipherText(
        backupSharePairId: String,
        cipherText: String
    ): Boolean = storeClientCipherText(backupSharePairId, cipherText, null)

    open suspend fun storeClientCipherText(
        backupSharePairId: String,
        cipherText: String,
        traceId: String?
    ): Boolean {
        // Sends a PATCH to the share-pair resource itself, carrying only clientCipherText.
        val uri = "$host/api/v3/clients/me/backup-share-pairs/$backupSharePairId"
        val url = URL(uri)

        val body = mutableMapOf<String, Any>("clientCipherText" to cipherText)
        // The response body is ignored. The method returns true after any PATCH that does not
        // throw, and errors propagate.
        requests.patch(url, apiKey, gson.toJson(body), traceId)

        try {
            track(
                MetricsEvents.StoreClientCipherText.eventName,
                mutableMapOf<String, Any>(
                    "backupSharePairId" to backupSharePairId,
                    "path" to url.toString().replace(host, "")
                )
            )
        } catch (e: Throwable) {
            // Metrics are best-effort
        }

        return true
    }

    /**
     * Reports that the signing share for this pair is kept on the device. The result is true only
     * when the PUT returns an empty body, and errors from send are thrown.
     */
    open fun storedClientSigningShare(signingSharePairId: String): Boolean {
        val path = "/api/v2/clients/me/wallet/stored-on-client"
        val body = mutableMapOf<String, Any>("signingSharePairId" to signingSharePairId)
        val httpReq = api.buildHttpRequest(api.baseUrl + path, "PUT", headers, body)
        val res = httpReq.send()

        try {
            track(
                MetricsEvents.StoredClientSigningShare.eventName,
                mutableMapOf<String, Any>("path" to path)
            )
        } catch (e: Throwable) {
            // Metrics are best-effort
        }

        return res == ""
    }

    open fun storedClientBackupShareKey(
        success: Boolean,
        backupMethod: BackupMethods,
    ): Result<Boolean> {
        // Only Exception is caught, so Errors still propagate. Request and parse failures become
        // Result.failure.
        return try {
            val path = "/api/v2/clients/me/wallet/stored-client-backup-share-key"
            val body = mutableMapOf<String, Any>(
                "success" to success,
                "backupMethod" to backupMethod.method
            )

            // isMultiBackupEnabled is sent only when featureFlags and that flag are both non-null;
            // otherwise the key is left out.
            this.featureFlags?.isMultiBackupEnabled?.let { body["isMultiBackupEnabled"] = it }

            val httpReq =
                api.buildHttpRequest(
                    api.baseUrl + path,
                    "PUT",
                    headers,
                    body
                )
            val res = httpReq.send()

            try {
                track(
                    MetricsEvents.StoredClientBackupShareKey.eventName,
                    mutableMapOf<String, Any>(
                        "success" to success,
                        "backupMethod" to backupMethod.method,
                        "path" to path
                    )
                )
            } catch (e: Throwable) {
                // Metrics are best-effort
            }
            // Returns true only for an empty response body.
            Result.success(res == "")
        } catch (error: Exception) {
            Result.failure(error)
        }
    }


    @JvmOverloads
    fun storedClientBackupShare(
        success: Boolean,
        backupMethod: BackupMethods,
        traceId: String? = null
    ): Result<Boolean> {
        // Same request as storedClientBackupShareKey, with three differences: it goes to the share
        // endpoint, adds a trace id header, and catches Throwable rather than Exception.
        return try {
            val path = "/api/v2/clients/me/wallet/stored-client-backup-share"
            val body = mutableMapOf<String, Any>(
                "success" to success,
                "backupMethod" to backupMethod.method
            )

            // The flag is added under the same rule as in storedClientBackupShareKey: it is sent
            // only when both values are non-null.
            this.featureFlags?.isMultiBackupEnabled?.let { body["isMultiBackupEnabled"] = it }

            val headers = headersWithTraceId(traceId)

            val httpReq =
                api.buildHttpRequest(
                    api.baseUrl + path,
                    "PUT",
                    headers,
                    body
                )
            val res = httpReq.send()

            try {
                track(
                    MetricsEvents.StoredClientBackupShare.eventName,
                    mutableMapOf<String, Any>(
                        "success" to success,
                        "backupMethod" to backupMethod.method,
                        "path" to path
                    )
                )
            } catch (e: Throwable) {
                // Metrics are best-effort
            }

            // Returns true only for an empty response body.
            Result.success(res == "")
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Asks the enclave service to generate client shares only, passing metadataStr through
     * unchanged. There is no metrics event and no Result wrapping, so request and parse errors
     * reach the caller.
     */
    open suspend fun generatePreGeneratedShares(metadataStr: String): GenerateWithEnclaveApiResponse {
        val generateWithEnclaveApiRequest = GenerateWithEnclaveApiRequest(
            usePreGenerated = true,
            metadataStr = metadataStr
        )
        val path = "/v1/generate"
        val url = if (enclaveApiHost.startsWith("10.0.2.2")) {
            "http://" + enclaveApiHost + path
        } else {
            "https://" + enclaveApiHost + path
        }
        val rawResponse =
            requests.postEnclaveMPCApi(
                url.toUrl(),
                apiKey,
                gson.toJson(generateWithEnclaveApiRequest)
            )
        return gson.fromJson(
            rawResponse,
            GenerateWithEnclaveApiResponse::class.java
        )
    }

    open suspend fun updateSharePairStatus(
        type: PortalMpcShareType,
        status: PortalMpcShareStatus,
        sharePairIds: List<String>,
    ): Boolean = updateSharePairStatus(type, status, sharePairIds, null)

    open suspend fun updateSharePairStatus(
        type: PortalMpcShareType,
        status: PortalMpcShareStatus,
        sharePairIds: List<String>,
        traceId: String?,
    ): Boolean {
        // Exactly one id list is filled, chosen by type, and the other is left null; for example,
        // BACKUP puts the ids in backupSharePairIds and sets signingSharePairIds to null.
        val requestBody = ShareStatusUpdateRequest(
            backupSharePairIds = if (type == PortalMpcShareType.BACKUP) sharePairIds else null,
            signingSharePairIds = if (type == PortalMpcShareType.SIGNING) sharePairIds else null,
            status = status
        )

        // type.value is placed before -share-pairs, so the share type picks the endpoint.
        val url = URL("$host/api/v3/clients/me/${type.value}-share-pairs")
        val response = requests.patch(url, apiKey, gson.toJson(requestBody), traceId)

        try {
            track(
                MetricsEvents.SetSharePairStatus.eventName,
                mutableMapOf<String, Any>(
                    "type" to type.value,
                    "status" to status.value,
                    "path" to "/api/v3/clients/me/share-status"
                )
            )
        } catch (e: Throwable) {
            // Metrics are best-effort
        }

        // Returns true only for an empty response body. The metrics event above reports a fixed
        // share-status path rather than this URL.
        return response == ""
    }

    /**
     * Lists the client's signing share-pair metadata. Exceptions from send or the parse become
     * Result.failure, while Errors still escape.
     */
    fun getSigningShareMetadata(): Result<List<SigningSharePairMetadata>> {
        return try {
            val path = "/api/v1/clients/me/signing-share-pairs"
            val httpReq = api.buildHttpRequest(api.baseUrl + path, "GET", headers)

            val res = httpReq.send()
            PortalLogger.debug("[Portal.HttpRequester] Http Response: $res")
            val parsedRes: List<SigningSharePairMetadata> =
                gson.fromJson(
                    res,
                    object : TypeToken<List<SigningSharePairMetadata>>() {}.type
                )

            try {
                track(
                    MetricsEvents.GetSigningShareMetadata.eventName,
                    mutableMapOf<String, Any>("path" to path)
                )
            } catch (e: Throwable) {
                // Metrics are best-effort
            }

            Result.success(parsedRes)
        } catch (error: Exception) {
            Result.failure(error)
        }
    }

    /**
     * Same as getSigningShareMetadata, for backup pairs, with its own path and event.
     */
    fun getBackupShareMetadata(): Result<List<BackupSharePairMetadata>> {
        return try {
            val path = "/api/v1/clients/me/backup-share-pairs"
            val httpReq = api.buildHttpRequest(api.baseUrl + path, "GET", headers)

            val res = httpReq.send()
            PortalLogger.debug("[Portal.HttpRequester] Http Response: $res")
            val parsedRes: List<BackupSharePairMetadata> =
                gson.fromJson(
                    res,
                    object : TypeToken<List<BackupSharePairMetadata>>() {}.type
                )

            try {
                track(
                    MetricsEvents.GetBackupShareMetadata.eventName,
                    mutableMapOf<String, Any>("path" to path)
                )
            } catch (e: Throwable) {
                // Metrics are best-effort
            }

            Result.success(parsedRes)
        } catch (error: Exception) {
            Result.failure(error)
        }
    }

    /**
     * Sends user traits under a traits key and returns the parsed response. Errors propagate, and
     * no metrics event is recorded.
     */
    fun identify(traits: Map<String, Any> = mapOf()): MetricsResponse {
        val body = mutableMapOf<String, Any>(
            "traits" to traits
        )
        val path = "/api/v1/analytics/identify"
        val httpReq =
            api.buildHttpRequest(
                api.baseUrl + path,
                "POST",
                headers,
                body
            )
        val resBody = httpReq.send()

        return gson.fromJson(resBody, MetricsResponse::class.java)
    }

    /**
     * Every metrics call in this class ends here. It uses the shared headers and throws on any
     * failure, which is why each caller wraps it in its own try.
     */
    fun track(event: String, properties: Map<String, Any> = mapOf()): MetricsResponse {
        val body = mutableMapOf<String, Any>(
            "event" to event,
            "properties" to properties
        )
        val path = "/api/v1/analytics/track"
        val httpReq =
            api.buildHttpRequest(
                api.baseUrl + path,
                "POST",
                headers,
                body
            )
        val resBody = httpReq.send()
        return gson.fromJson(resBody, MetricsResponse::class.java)
    }

    open suspend fun buildEip155Transaction(
        chainId: String,
        params: BuildTransactionParam,
    ): Result<BuildEip115TransactionResponse> = buildEip155Transaction(chainId, params, null)

    open suspend fun buildEip155Transaction(
        chainId: String,
        params: BuildTransactionParam,
        traceId: String?,
    ): Result<BuildEip115TransactionResponse> {
        // require throws IllegalArgumentException before any request is made, and the catch below
        // turns it into Result.failure; for example, solana:abc fails here.
        return try {
            // Validate chainId format
            require(chainId.startsWith("eip155:")) { "Invalid chainId: $chainId. ChainId must start with 'eip155:'" }

            val url = "$host/api/v3/clients/me/chains/$chainId/assets/send/build-transaction".toUrl()
            // The body is checked for an error shape before parsing, so an error payload is not
            // parsed into a response with empty fields.
            val rawResponse =
                requests.post(url, apiKey, gson.toJson(params), traceId)

            // Check if the response contains an error message
            if (rawResponse.isErrorResponse()) {
                // extractError may return null, so a fixed message is used instead. The thrown
                // exception is caught below and returned as a failure.
                val errorMessage = rawResponse.extractError() ?: "Unknown error building EIP-155 transaction"
                throw PortalException.Api.HttpRequestFailed(errorMessage)
            }

            val response =
                gson.fromJson(
                    rawResponse,
                    BuildEip115TransactionResponse::class.java
                )

            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    open suspend fun buildSolanaTransaction(
        chainId: String,
        params: BuildTransactionParam,
    ): Result<BuildSolanaTransactionResponse> = buildSolanaTransaction(chainId, params, null)

    open suspend fun buildSolanaTransaction(
        chainId: String,
        params: BuildTransactionParam,
        traceId: String?,
    ): Result<BuildSolanaTransactionResponse> {
        // Same flow as buildEip155Transaction, except the chainId must start with solana: and the
        // body is parsed into BuildSolanaTransactionResponse.
        return try {
            // Validate chainId format
            require(chainId.startsWith("solana:")) { "Invalid chainId: $chainId. ChainId must start with 'solana:'" }

            val url = "$host/api/v3/clients/me/chains/$chainId/assets/send/build-transaction".toUrl()
            val rawResponse =
                requests.post(url, apiKey, gson.toJson(params), traceId)

            // Check if the response contains an error message
            if (rawResponse.isErrorResponse()) {
                val errorMessage = rawResponse.extractError() ?: "Unknown error building Solana transaction"
                throw PortalException.Api.HttpRequestFailed(errorMessage)
            }

            val response =
                gson.fromJson(
                    rawResponse,
                    BuildSolanaTransactionResponse::class.java
                )

            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    open suspend fun getNftAssets(chainId: String): Result<GetNftAssetsByChainResponse> {
        return try {
            val url = "$host/api/v3/clients/me/chains/$chainId/assets/nfts".toUrl()
            val rawResponse = requests.get(url, apiKey)

            // Unlike the build calls, an error body is returned as a success with no assets and
            // the extracted message in error, so callers must check that field.
            if (rawResponse.isErrorResponse()) {
                return Result.success(GetNftAssetsByChainResponse(nfts = emptyList(), error = rawResponse.extractError()))
            }

            val response =
                gson.fromJson(rawResponse, Array<NftAssets>::class.java).toList()
            Result.success(GetNftAssetsByChainResponse(nfts = response))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    open suspend fun getAssets(chainId: String): Result<GetAssetsByChainResponse> {
        return try {
            val url = "$host/api/v3/clients/me/chains/$chainId/assets".toUrl()
            // There is no error-body check here: whatever JSON arrives is parsed as
            // GetAssetsByChainResponse, and only thrown errors become a failure.
            val rawResponse = requests.get(url, apiKey)
            val response =
                gson.fromJson(
                    rawResponse,
                    GetAssetsByChainResponse::class.java
                )
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Posts the quote arguments with the swaps API key and chain id to the swaps quote endpoint.
     */
    private suspend fun getQuoteRequest(
        args: QuoteArgs,
        portalApi: Api,
        chainId: String,
        swapsApiKey: String
    ): Result<Quote> {
        return try {
            val path = "/api/v1/swaps/quote"
            val body = args.toMutableMap()
            body["apiKey"] = swapsApiKey
            body["chainId"] = chainId
            val rawResponse = requests.post(URL(portalApi.host + path), apiKey, gson.toJson(body))
            val quote = gson.fromJson(rawResponse, Quote::class.java)

            try {
                track(MetricsEvents.GetQuote.eventName, mutableMapOf<String, Any>("chainId" to chainId, "path" to path))
            } catch (e: Throwable) {
                // Metrics are best-effort
            }

            Result.success(quote)
        } catch (err: Throwable) {
            Result.failure(err)
        }
    }

    /**
     * Posts the swaps API key and chain id to the swaps sources endpoint.
     */
    private suspend fun getSourcesRequest(
        swapsApiKey: String,
        chainId: String,
        portalApi: Api
    ): Result<Map<String, String>> {
        return try {
            val path = "/api/v1/swaps/sources"
            val body = mapOf("apiKey" to swapsApiKey, "chainId" to chainId)
            val rawResponse = requests.post(URL(portalApi.host + path), apiKey, gson.toJson(body))
            val sources: Map<String, String> =
                gson.fromJson(rawResponse, object : TypeToken<Map<String, String>>() {}.type)

            try {
                track(MetricsEvents.GetSources.eventName, mutableMapOf<String, Any>("chainId" to chainId, "path" to path))
            } catch (e: Throwable) {
                // Metrics are best-effort
            }

            Result.success(sources)
        } catch (err: Throwable) {
            Result.failure(err)
        }
    }

    /**
     * Lists the client's transactions on a chain; limit, offset and order are sent as query
     * parameters only when given.
     */
    private suspend fun getTransactionsRequest(
        chainId: String,
        limit: Int?,
        offset: Int?,
        order: GetTransactionsOrder?,
        portalApi: Api
    ): Result<List<Transaction>> {
        return try {
            val path = "/api/v3/clients/me/chains/$chainId/transactions"
            val query = listOfNotNull(
                limit?.let { "limit=$it" },
                offset?.let { "offset=$it" },
                order?.let { "order=${it.name}" }
            ).joinToString("&")
            val url = URL(portalApi.host + path + if (query.isEmpty()) "" else "?$query")
            val rawResponse = requests.get(url, apiKey)
            val transactions: List<Transaction> =
                gson.fromJson(rawResponse, object : TypeToken<List<Transaction>>() {}.type)

            try {
                track(MetricsEvents.GetTransactions.eventName, mutableMapOf<String, Any>("chainId" to chainId, "path" to path))
            } catch (e: Throwable) {
                // Metrics are best-effort
            }

            Result.success(transactions)
        } catch (err: Throwable) {
            Result.failure(err)
        }
    }

    /**
     * Asks the backend to prepare the wallet for eject and returns the share it sends back.
     */
    private suspend fun prepareEjectRequest(
        portalApi: Api,
        walletId: String,
        backupMethod: BackupMethods,
        traceId: String?
    ): String {
        val path = "/api/v3/clients/me/wallets/$walletId/prepare-eject"
        val body = mapOf("backupMethod" to backupMethod.method)
        val rawResponse = requests.post(URL(portalApi.host + path), apiKey, gson.toJson(body), traceId)
        val response = gson.fromJson(rawResponse, ClientPrepareEjectResponse::class.java)

        try {
            track(
                MetricsEvents.PrepareEject.eventName,
                mutableMapOf<String, Any>("backupMethod" to backupMethod.method, "path" to path)
            )
        } catch (e: Throwable) {
            // Metrics are best-effort
        }

        return response.share
    }

    /**
     * Fetches the client again, skipping the cache, and stores the result in _cachedClient.
     */
    private suspend fun refreshClientRequest(portalApi: Api, traceId: String?) {
        val rawResponse = requests.get(URL("${portalApi.host}/api/v3/clients/me"), apiKey, traceId)
        portalApi._cachedClient = gson.fromJson(rawResponse, ClientResponse::class.java)
    }

    /**
     * Returns a new headers map with a resolved X-Portal-Trace-Id.
     */
    private fun headersWithTraceId(traceId: String?): MutableMap<String, String> =
        headers.toMutableMap().apply {
            // The caller's trace id, which may be null, goes to resolveTraceId, and its result
            // becomes the header value on this copy only.
            this[PORTAL_TRACE_ID_HEADER] = resolveTraceId(traceId)
        }
}
