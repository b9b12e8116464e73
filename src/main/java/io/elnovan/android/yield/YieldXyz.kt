/*
 * Wraps a yield API client and, when a wallet dependency is supplied, runs full deposit and
 * withdraw flows on top of it. The plain methods pass requests straight to the API and return its
 * Result. deposit and withdraw do several steps in order: resolve a yield id and chain, get the
 * wallet address for that chain, and ask the API for unsigned transactions. They then sign and
 * send each transaction in step order, poll for confirmation, and report every hash back. Failures
 * inside these flows are returned as Result.failure, except coroutine cancellation, which is
 * rethrown.
 */
package io.elnovan.android.yield

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.elnovan.android.api.YieldXyzApi
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionExecutionPattern
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionIntent
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionStatus
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionTransaction
import io.elnovan.android.api.data.yieldxyz.YieldXyzActionType
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterArguments
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterYieldResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzExitRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzExitResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetBalancesRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetBalancesResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetHistoricalActionsRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetHistoricalActionsResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetTransactionResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetYieldsRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetYieldsResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzManageYieldRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzManageYieldResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzTrackTransactionRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzValidator
import io.elnovan.android.provider.data.EthTransactionParam
import io.elnovan.android.provider.data.PortalProviderRpcResponse
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.utils.PortalLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The API is always needed. portal is optional: the pass-through calls work without it, but
 * deposit and withdraw fail with PortalNotInitialized when it is null.
 */
class YieldXyz(
    private val api: YieldXyzApi,
    private val portal: YieldXyzPortalDependency? = null,
) {

    /**
     * A null request is replaced by a default-constructed request, so the API always receives a
     * request object.
     */
    suspend fun discover(
        request: YieldXyzGetYieldsRequest? = null,
    ): Result<YieldXyzGetYieldsResponse> {
        // Passing no argument and passing null behave the same here.
        val effectiveRequest = request ?: YieldXyzGetYieldsRequest()
        return api.getYields(effectiveRequest)
    }

    suspend fun enter(request: YieldXyzEnterRequest): Result<YieldXyzEnterYieldResponse> =
        api.enterYield(request)

    /**
     * Reports a sent hash for a backend transaction id, using the same request shape as the
     * internal tracking inside deposit and withdraw. Unlike that internal tracking, the API's
     * Result is returned to the caller.
     */
    suspend fun track(transactionId: String, txHash: String): Result<Boolean> =
        api.submitTransactionHash(
            YieldXyzTrackTransactionRequest(
                transactionId = transactionId,
                hash = txHash,
            )
        )

    suspend fun getBalances(request: YieldXyzGetBalancesRequest): Result<YieldXyzGetBalancesResponse> =
        api.getYieldBalances(request)

    suspend fun getTransaction(transactionId: String): Result<YieldXyzGetTransactionResponse> =
        api.getYieldTransaction(transactionId)

    suspend fun getHistoricalActions(request: YieldXyzGetHistoricalActionsRequest): Result<YieldXyzGetHistoricalActionsResponse> =
        api.getHistoricalYieldActions(request)

    suspend fun manage(request: YieldXyzManageYieldRequest): Result<YieldXyzManageYieldResponse> =
        api.manageYield(request)

    suspend fun exit(request: YieldXyzExitRequest): Result<YieldXyzExitResponse> =
        api.exitYield(request)

    // ─────────────────────────────────────────────────────────────────────────
    // Execution Layer (deposit / withdraw / getValidators)
    //
    // deposit/withdraw:
    //   1. resolve yieldId (from yieldId or chain+token)
    //   2. resolve fromAddress via portal.getAddress(chain)
    //   3. call enterYield (deposit) or exitYield (withdraw)
    //   4. for each unsigned transaction (sorted by stepIndex):
    //          - portal.request(network, eth_sendTransaction, [tx]) for EVM
    //          - portal.request(network, sol_signAndSendTransaction, [unsignedTransaction]) for Solana
    //      Then report each hash via submitTransactionHash.
    // ─────────────────────────────────────────────────────────────────────────
    suspend fun deposit(
        params: YieldDepositParams,
        options: YieldSubmitOptions? = null,
    ): Result<YieldDepositResult> = withContext(Dispatchers.IO) {
        // Any exception from the steps below, including getOrThrow rethrowing an API failure,
        // becomes Result.failure. Cancellation is still propagated.
        runCatchingCancellable {
            // Yield resolution runs before the portal check, so a missing portal is reported only
            // after these lookup calls have been made.
            val resolved = resolveYieldIdAndChain(params)
            val fromAddress = resolveAddress(resolved.chainCaip2)
            // params.amount always overwrites any amount already set in params.arguments.
            val depositArguments = mergeAmount(params.amount, params.arguments)
            val enterRequest = YieldXyzEnterRequest(
                yieldId = resolved.yieldId,
                address = fromAddress,
                arguments = depositArguments,
            )

            // If rawResponse is missing, a non-null error string becomes ApiError. A response with
            // neither raw data nor an error becomes NoTransactions.
            val enterResponse = api.enterYield(enterRequest).getOrThrow()
            val rawResponse = enterResponse.data?.rawResponse
                ?: enterResponse.error?.let { throw YieldXyzActionException.ApiError(it) }
                ?: throw YieldXyzActionException.NoTransactions

            val details = makeDetails(
                yieldId = rawResponse.yieldId,
                intent = rawResponse.intent,
                type = rawResponse.type,
                executionPattern = rawResponse.executionPattern,
                status = rawResponse.status,
                amount = rawResponse.amount,
                amountUsd = rawResponse.amountUsd,
            )

            // The yieldId comes from the API response, not from the resolved request. The returned
            // yieldId therefore reflects what the backend acted on.
            val execution = executeAndTrack(
                transactions = rawResponse.transactions,
                yieldId = rawResponse.yieldId,
                details = details,
                fromAddress = fromAddress,
                options = options,
            )

            // resolvedChain and resolvedToken are only filled when the target was given as chain
            // and token. For a ByYieldId target both stay null.
            YieldDepositResult(
                hashes = execution.hashes,
                yieldId = execution.yieldId,
                status = execution.status,
                chain = resolved.resolvedChain,
                token = resolved.resolvedToken,
                yieldOpportunityDetails = execution.details,
            )
        }
    }

    /**
     * Mirrors deposit step for step, but builds an exit request and calls exitYield. It reuses the
     * deposit params and result types, so the rules on amount merging, error mapping and status
     * apply unchanged.
     */
    suspend fun withdraw(
        params: YieldDepositParams,
        options: YieldSubmitOptions? = null,
    ): Result<YieldDepositResult> = withContext(Dispatchers.IO) {
        runCatchingCancellable {
            val resolved = resolveYieldIdAndChain(params)
            val fromAddress = resolveAddress(resolved.chainCaip2)
            val withdrawArguments = mergeAmount(params.amount, params.arguments)
            val exitRequest = YieldXyzExitRequest(
                yieldId = resolved.yieldId,
                address = fromAddress,
                arguments = withdrawArguments,
            )

            // An empty rawResponse maps to ApiError or NoTransactions in the same way as in
            // deposit.
            val exitResponse = api.exitYield(exitRequest).getOrThrow()
            val rawResponse = exitResponse.data?.rawResponse
                ?: exitResponse.error?.let { throw YieldXyzActionException.ApiError(it) }
                ?: throw YieldXyzActionException.NoTransactions

            val details = makeDetails(
                yieldId = rawResponse.yieldId,
                intent = rawResponse.intent,
                type = rawResponse.type,
                executionPattern = rawResponse.executionPattern,
                status = rawResponse.status,
                amount = rawResponse.amount,
                amountUsd = rawResponse.amountUsd,
            )

            val execution = executeAndTrack(
                transactions = rawResponse.transactions,
                yieldId = rawResponse.yieldId,
                details = details,
                fromAddress = fromAddress,
                options = options,
            )

            YieldDepositResult(
                hashes = execution.hashes,
                yieldId = execution.yieldId,
                status = execution.status,
                chain = resolved.resolvedChain,
                token = resolved.resolvedToken,
                yieldOpportunityDetails = execution.details,
            )
        }
    }

    suspend fun getValidators(yieldId: String): Result<List<YieldXyzValidator>> =
        withContext(Dispatchers.IO) {
            runCatchingCancellable {
                // A non-empty error string fails the call even when data is also present. An empty
                // error string is ignored.
                val response = api.getYieldValidators(yieldId).getOrThrow()
                response.error?.takeIf { it.isNotEmpty() }?.let {
                    throw YieldXyzActionException.ApiError(it)
                }
                val fromData = response.data?.validators
                val fromRaw = response.data?.rawResponse?.validators
                val fromItems = response.data?.rawResponse?.items
                // Sources are tried in order: data.validators, then rawResponse.validators, then
                // rawResponse.items. Only null falls through to the next source. An empty
                // data.validators list is therefore chosen and then rejected below, even if the
                // raw lists hold entries.
                val resolved = fromData ?: fromRaw ?: fromItems
                if (resolved.isNullOrEmpty()) {
                    throw YieldXyzActionException.NoValidators(yieldId)
                }
                resolved
            }
        }

    // ─────────────────────────────────────────────────────────────────────────
    // Internals
    // ─────────────────────────────────────────────────────────────────────────

    private data class ResolvedYield(
        val yieldId: String,
        val chainCaip2: String?,
        val resolvedChain: String?,
        val resolvedToken: String?,
    )

    /**
     * Result of executeAndTrack. hashes lists every hash that was sent, including one whose
     * confirmation failed or was uncertain. Steps after a break are never sent.
     */
    private data class ExecuteResult(
        val hashes: List<String>,
        val yieldId: String,
        val status: YieldSubmitResultStatus,
        val details: YieldOpportunityDetails,
    )

    /**
     * Outcome of one confirmation wait, as produced by waitForConfirmation.
     */
    private enum class ConfirmationResult {
        /**
         * SKIPPED is returned only when neither network flag is set. In executeAndTrack it tracks
         * the hash without counting toward confirmationsReached.
         */
        CONFIRMED, FAILED, UNCERTAIN, SKIPPED
    }

    /**
     * Checks a CAIP-2 chain id with exactly one colon and text on both sides. "eip155:1" passes.
     * "eip155" and "a:b:c" fail. The trimmed value is returned, but the exception carries the
     * caller's original string.
     */
    private fun requireFullCaip2(chain: String): String {
        val trimmed = chain.trim()
        val parts = trimmed.split(":")
        if (parts.size != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw YieldXyzActionException.InvalidChainId(chain)
        }
        return trimmed
    }

    /**
     * Returns the yield id plus the chain that resolveAddress needs. A direct yield id costs one
     * getYields call to learn its network. A chain and token pair costs one getYieldDefaults call.
     */
    private suspend fun resolveYieldIdAndChain(params: YieldDepositParams): ResolvedYield = when (val t = params.target) {
        is YieldActionTarget.ByYieldId -> {
            val trimmed = t.yieldId.trim()
            // Blank ids are caught here, before any network call.
            if (trimmed.isEmpty()) throw YieldXyzActionException.EmptyYieldId
            ResolvedYield(
                yieldId = trimmed,
                chainCaip2 = resolveChainFromYieldId(trimmed),
                resolvedChain = null,
                resolvedToken = null,
            )
        }
        is YieldActionTarget.ByChainAndToken -> {
            // Only the chain and token path demands strict CAIP-2 form. In the yield id path the
            // chain comes from the API and is not validated this way.
            val chainCaip2 = requireFullCaip2(t.chain)
            val token = t.token.trim()
            val yieldId = resolveYieldIdFromDefaults(chainCaip2, token)
            ResolvedYield(
                yieldId = yieldId,
                chainCaip2 = chainCaip2,
                resolvedChain = chainCaip2,
                resolvedToken = token,
            )
        }
    }

    /**
     * Looks up the default yield for a chain and token pair in the defaults map, keyed by chain
     * followed by token.
     */
    private suspend fun resolveYieldIdFromDefaults(chainCaip2: String, token: String): String {
        if (token.isEmpty()) {
            // An empty token fails before the API call. The error key ends in a bare colon, for
            // example "eip155:1:".
            throw YieldXyzActionException.NoYieldForChainToken("$chainCaip2:")
        }
        val response = api.getYieldDefaults(includeOpportunities = false).getOrThrow()
        response.error?.takeIf { it.isNotEmpty() }?.let { throw YieldXyzActionException.ApiError(it) }
        // For chain "eip155:1" and token "USDC", the key is "eip155:1:USDC". The match is exact
        // and case-sensitive on the token as given after trimming.
        val key = "$chainCaip2:$token"
        val match = response.data?.get(key)
        val yieldId = match?.yieldId
        // Fails both when the key is absent and when its entry has a null or empty yieldId.
        if (yieldId.isNullOrEmpty()) {
            throw YieldXyzActionException.NoYieldForChainToken(key)
        }
        return yieldId
    }

    /**
     * Takes the network of the first item returned for this yield id. Any further items are
     * ignored.
     */
    private suspend fun resolveChainFromYieldId(yieldId: String): String {
        val response = api.getYields(YieldXyzGetYieldsRequest(yieldId = yieldId)).getOrThrow()
        response.error?.takeIf { it.isNotEmpty() }?.let { throw YieldXyzActionException.ApiError(it) }
        val network = response.data?.rawResponse?.items?.firstOrNull()?.network?.trim().orEmpty()
        if (network.isEmpty()) throw YieldXyzActionException.YieldNotFound(yieldId)
        // When the network cannot be mapped to CAIP-2, the raw network string is returned as the
        // chain. It is then passed on unchanged to getAddress.
        return YieldNetwork.resolveToCaip2(network) ?: network
    }

    /**
     * The portal check comes first, so a missing portal is reported even when the chain is also
     * null.
     */
    private suspend fun resolveAddress(chainCaip2: String?): String {
        val portalRef = portal ?: throw YieldXyzActionException.PortalNotInitialized
        // A null chain is reported with the label "unknown", since there is no chain id to name.
        if (chainCaip2 == null) throw YieldXyzActionException.AddressUnavailable("unknown")
        val address = portalRef.getAddress(chainCaip2)
        // Both a null and an empty address count as unavailable.
        if (address.isNullOrEmpty()) throw YieldXyzActionException.AddressUnavailable(chainCaip2)
        return address
    }

    /**
     * Uses default arguments when none are given, then sets the amount on a copy, so the caller's
     * arguments object is left unchanged.
     */
    private fun mergeAmount(amount: String, arguments: YieldXyzEnterArguments?): YieldXyzEnterArguments {
        val base = arguments ?: YieldXyzEnterArguments()
        return base.copy(amount = amount)
    }

    private fun makeDetails(
        yieldId: String,
        intent: YieldXyzActionIntent,
        type: YieldXyzActionType,
        executionPattern: YieldXyzActionExecutionPattern,
        status: YieldXyzActionStatus,
        amount: String?,
        amountUsd: String?,
    ): YieldOpportunityDetails = YieldOpportunityDetails(
        yieldId = yieldId,
        intent = intent,
        type = type,
        executionPattern = executionPattern,
        status = status,
        amount = amount,
        amountUsd = amountUsd,
    )

    /**
     * Signs, sends, confirms and tracks each transaction one at a time, and turns the outcomes
     * into a summary status. A step starts only after the previous one has confirmed or been
     * skipped. A failed or uncertain step stops the loop.
     */
    private suspend fun executeAndTrack(
        transactions: List<YieldXyzActionTransaction>,
        yieldId: String,
        details: YieldOpportunityDetails,
        fromAddress: String,
        options: YieldSubmitOptions?,
    ): ExecuteResult {
        // This is checked again here because executeAndTrack can be reached with a portal
        // reference that this function itself needs.
        val portalRef = portal ?: throw YieldXyzActionException.PortalNotInitialized
        // An empty transaction list from the API counts as a failure, not as a trivial success.
        if (transactions.isEmpty()) throw YieldXyzActionException.NoTransactions

        // Execute in step order.
        val sorted = transactions.sortedBy { it.stepIndex }
        // total is used for progress reporting and as the confirmation target.
        val total = sorted.size
        val transactionHashes = mutableListOf<String>()
        var confirmationsReached = 0
        var hasFailure = false

        // Pre-flight check: we can confirm if at least one EVM/Solana tx exists
        val requiresConfirmation = sorted.any {
            YieldNetwork.isEvm(it.network) || YieldNetwork.isSolana(it.network)
        }
        // Example: with three EVM transactions, confirmationsRequired is 3, and all three must
        // confirm for SUCCESS.
        val confirmationsRequired = if (requiresConfirmation) total else 0

        for ((index, tx) in sorted.withIndex()) {
            // Required fields are checked per step. A bad later step throws only after earlier
            // steps have already been sent.
            if (tx.id.isEmpty()) throw YieldXyzActionException.MissingTransactionField("id")
            val network = tx.network.trim()
            if (network.isEmpty()) throw YieldXyzActionException.MissingTransactionField("network for ${tx.id}")
            val unsignedTx = tx.unsignedTransaction
                ?: throw YieldXyzActionException.MissingTransactionField("unsignedTransaction for ${tx.id}")

            val isSolana = YieldNetwork.isSolana(network)
            val isEvm = YieldNetwork.isEvm(network)
            // Only EVM networks are mapped to CAIP-2. Solana network strings are passed to the
            // portal as they are.
            val chainCaip2 = if (isEvm) YieldNetwork.resolveToCaip2(network) ?: network else network

            // Progress callbacks run synchronously on this IO-dispatched coroutine, in the order
            // signing, submitted, confirming, and then confirmed.
            options?.onProgress?.invoke(
                YieldSubmitProgress(
                    step = YieldSubmitStep.signing,
                    index = index,
                    total = total,
                )
            )

            // A network that is neither EVM nor Solana throws here. Any hashes already sent stay
            // on-chain, and the whole call becomes Result.failure.
            val transactionHash: String = when {
                isEvm -> signAndSendEvm(unsignedTx, chainCaip2, fromAddress, portalRef)
                isSolana -> signAndSendSolana(unsignedTx, chainCaip2, portalRef)
                else -> throw YieldXyzActionException.UnsupportedNetwork(network)
            }

            // The hash is recorded as soon as it is sent, before confirmation, so it appears in
            // the result even if this step later fails.
            transactionHashes.add(transactionHash)
            options?.onProgress?.invoke(
                YieldSubmitProgress(
                    step = YieldSubmitStep.submitted,
                    index = index,
                    total = total,
                    hash = transactionHash,
                )
            )

            // Networks without a confirmation waiter are tracked right away.
            if (!isEvm && !isSolana) {
                trackHash(tx.id, transactionHash)
                continue
            }

            options?.onProgress?.invoke(
                YieldSubmitProgress(
                    step = YieldSubmitStep.confirming,
                    index = index,
                    total = total,
                    hash = transactionHash,
                )
            )

            // The wait blocks this step for up to the timeout before the next transaction is
            // signed.
            when (waitForConfirmation(transactionHash, chainCaip2, isEvm, isSolana, options, portalRef)) {
                // This branch is the only place confirmationsReached grows, and the only place the
                // confirmed progress event is sent.
                ConfirmationResult.CONFIRMED -> {
                    confirmationsReached += 1
                    options?.onProgress?.invoke(
                        YieldSubmitProgress(
                            step = YieldSubmitStep.confirmed,
                            index = index,
                            total = total,
                            hash = transactionHash,
                        )
                    )
                    trackHash(tx.id, transactionHash)
                }
                ConfirmationResult.SKIPPED -> {
                    trackHash(tx.id, transactionHash)
                }
                ConfirmationResult.FAILED -> {
                    // Track BEFORE break — failed hashes must also be submitted.
                    trackHash(tx.id, transactionHash)
                    hasFailure = true
                    // Stopping here means later steps, which may depend on this one, are never
                    // sent.
                    break
                }
                ConfirmationResult.UNCERTAIN -> {
                    // Track BEFORE break — uncertain hashes must also be submitted.
                    trackHash(tx.id, transactionHash)
                    // An uncertain step stops the loop without setting hasFailure. The result is
                    // then PARTIAL_SUCCESS, because fewer steps confirmed than required.
                    break
                }
            }
        }

        // Example: three EVM steps where step 0 confirms and step 1 times out.
        // confirmationsReached is 1 and confirmationsRequired is 3, so the status is
        // PARTIAL_SUCCESS. If step 1 had reverted instead, the status would be FAILED.
        val status = when {
            hasFailure -> YieldSubmitResultStatus.FAILED
            confirmationsRequired == 0 || confirmationsReached == confirmationsRequired -> YieldSubmitResultStatus.SUCCESS
            else -> YieldSubmitResultStatus.PARTIAL_SUCCESS
        }

        return ExecuteResult(
            hashes = transactionHashes,
            yieldId = yieldId,
            status = status,
            details = details,
        )
    }

    // ── Signing ────────────────────────────────────────────────────────────

    private suspend fun signAndSendEvm(
        unsignedTx: String, chainCaip2: String, fromAddress: String, portalRef: YieldXyzPortalDependency,
    ): String {
        // Only JSON string values are read from the map. A field holding any other JSON type reads
        // as absent and falls back to its default or to null.
        val dict = parseUnsignedToMap(unsignedTx)
        // The recipient is required. The sender falls back to the address resolved for the chain.
        val toAddr = dict["to"] as? String
            ?: throw YieldXyzActionException.MissingTransactionField("to")
        val from = dict["from"] as? String ?: fromAddress
        // Either key name is accepted for the gas limit, with gasLimit taking precedence.
        val gasLimit = dict["gasLimit"] as? String ?: dict["gas"] as? String
        val gasPrice = dict["gasPrice"] as? String
        val maxFeePerGas = dict["maxFeePerGas"] as? String
        val maxPriorityFeePerGas = dict["maxPriorityFeePerGas"] as? String
        // A missing value defaults to zero and missing data to empty calldata, which suits a plain
        // call or transfer.
        val value = dict["value"] as? String ?: "0x0"
        val data = dict["data"] as? String ?: "0x"
        val tx = EthTransactionParam(
            from = from,
            to = toAddr,
            gas = gasLimit,
            gasPrice = gasPrice,
            maxFeePerGas = maxFeePerGas,
            maxPriorityFeePerGas = maxPriorityFeePerGas,
            value = value,
            data = data,
        )
        val rpc = portalRef.request(
            chainId = chainCaip2,
            method = PortalRequestMethod.eth_sendTransaction,
            params = listOf(tx),
        )
        // A non-string RPC result, including null, is treated as an invalid sign response rather
        // than being stringified.
        return rpc?.result as? String
            ?: throw YieldXyzActionException.InvalidSignResponse
    }

    /**
     * The unsigned payload is sent as one opaque string. The portal signs and broadcasts it, and
     * the returned string is taken as the hash.
     */
    private suspend fun signAndSendSolana(
        unsignedTx: String, chainCaip2: String, portalRef: YieldXyzPortalDependency,
    ): String {
        val rpc = portalRef.request(
            chainId = chainCaip2,
            method = PortalRequestMethod.sol_signAndSendTransaction,
            params = listOf(unsignedTx),
        )
        return rpc?.result as? String
            ?: throw YieldXyzActionException.InvalidSignResponse
    }

    /**
     * A single Gson instance is reused for all parsing of unsigned payloads.
     */
    private val unsignedTxGson = Gson()
    /**
     * Parses the unsigned payload as a JSON object. Example: {"tx":{"to":"0x.."}} becomes the
     * inner map. A one-field object with a string value, such as {"to":"0x.."}, is kept as it is.
     */
    private fun parseUnsignedToMap(unsigned: String): Map<String, Any?> = try {
        @Suppress("UNCHECKED_CAST")
        val parsed = unsignedTxGson.fromJson<Map<String, Any?>>(
            unsigned,
            object : TypeToken<Map<String, Any?>>() {}.type,
        ) ?: throw YieldXyzActionException.InvalidUnsignedTransaction
        // A single wrapping entry whose value is an object is unwrapped.
        if (parsed.size == 1) {
            // Any map-valued single entry is unwrapped, whatever its key.
            val value = parsed.values.firstOrNull()
            if (value is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                value as Map<String, Any?>
            } else {
                parsed
            }
        } else {
            parsed
        }
    } catch (e: YieldXyzActionException) {
        // Exceptions from this parser that are already of the domain type are rethrown unchanged.
        // This keeps the null-result case from being wrapped twice.
        throw e
    } catch (e: Exception) {
        // Malformed JSON, or JSON that is not an object, collapses into a single
        // InvalidUnsignedTransaction error.
        throw YieldXyzActionException.InvalidUnsignedTransaction
    }

    // ── Confirmation polling ───────────────────────────────────────────────

    private suspend fun waitForConfirmation(
        hash: String,
        chainCaip2: String,
        isEvm: Boolean,
        isSolana: Boolean,
        options: YieldSubmitOptions?,
        portalRef: YieldXyzPortalDependency,
    ): ConfirmationResult {
        // Clamp the poll interval to at least 1 ms and the timeout to at least one interval.
        val pollIntervalMs = (options?.pollIntervalMs ?: 4_000L).coerceAtLeast(1L)
        // With the defaults, 900000 / 4000 gives 225 attempts. If the timeout is 500 ms and the
        // interval 4000 ms, the timeout is raised to 4000, giving one attempt.
        val timeoutMs = (options?.timeoutMs ?: 900_000L).coerceAtLeast(pollIntervalMs)
        // Integer division drops any remainder, so the last partial interval is not polled.
        val maxAttempts = (timeoutMs / pollIntervalMs).toInt().coerceAtLeast(1)

        if (isEvm) {
            var attempt = 0
            while (attempt < maxAttempts) {
                // There is no delay before the first attempt, so the total wait is about
                // (maxAttempts - 1) poll intervals plus the request time.
                if (attempt > 0) delay(pollIntervalMs)
                attempt += 1
                try {
                    val rpc = portalRef.request(
                        chainId = chainCaip2,
                        method = PortalRequestMethod.eth_getTransactionReceipt,
                        params = listOf(hash),
                    )
                    // No receipt status yet: keep polling.
                    val rpcResponse = rpc?.result as? PortalProviderRpcResponse
                    @Suppress("UNCHECKED_CAST")
                    val receipt = rpcResponse?.result as? Map<String, Any?>
                    // The receipt is read through two nested result layers. Only a string status
                    // is recognised.
                    val status = receipt?.get("status") as? String
                    // "0x1" means confirmed. Any other non-null status, such as "0x0", means
                    // failed. A null status means no receipt is available yet.
                    when (status) {
                        "0x1" -> return ConfirmationResult.CONFIRMED
                        null -> Unit
                        else -> return ConfirmationResult.FAILED
                    }
                } catch (e: CancellationException) {
                    // Cancellation must escape the catch-all below, or cancelling the caller would
                    // only cause another poll.
                    throw e
                } catch (_: Exception) {
                    // Keep polling
                }
            }
            // This is reached only after every attempt gave no receipt status or threw.
            return ConfirmationResult.UNCERTAIN
        }

        if (isSolana) {
            var attempt = 0
            while (attempt < maxAttempts) {
                if (attempt > 0) delay(pollIntervalMs)
                attempt += 1
                try {
                    // A failed details lookup is treated the same as "not found yet", and polling
                    // continues.
                    val details = portalRef.getTransactionDetails(chainCaip2, hash).getOrNull()
                        ?.data?.solanaTransaction
                    if (details != null) {
                        // Any reported error counts as failure, whatever the status string says.
                        if (details.error != null) return ConfirmationResult.FAILED
                        // Status is compared case-insensitively. An unrecognised status leads to
                        // another poll.
                        when (details.status.lowercase()) {
                            "success", "confirmed", "finalized" -> return ConfirmationResult.CONFIRMED
                            "failed" -> return ConfirmationResult.FAILED
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // Keep polling
                }
            }
            return ConfirmationResult.UNCERTAIN
        }

        // This is only reached when neither network flag is set. No polling is done.
        return ConfirmationResult.SKIPPED
    }

    /**
     * Reports a hash to the backend on a best-effort basis. An exception is logged and swallowed,
     * so a tracking error never aborts the remaining steps or changes the status.
     */
    private suspend fun trackHash(transactionId: String, hash: String) {
        try {
            api.submitTransactionHash(
                YieldXyzTrackTransactionRequest(transactionId = transactionId, hash = hash)
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that tracking cannot hide a cancelled caller.
            throw e
        } catch (e: Exception) {
            PortalLogger.error(
                "[YieldXyz] Failed to submit transaction hash for transactionId=$transactionId hash=$hash: ${e.message}"
            )
        }
    }

    // ── Result helpers ─────────────────────────────────────────────────────

    private suspend fun <T> runCatchingCancellable(block: suspend () -> T): Result<T> {
        // Like runCatching, but it lets coroutine cancellation propagate instead of turning it
        // into a failed Result.
        return try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Catching Throwable means errors are also returned as failures rather than thrown.
            Result.failure(e)
        }
    }
}
