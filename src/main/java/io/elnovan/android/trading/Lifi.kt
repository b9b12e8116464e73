/*
 * Wraps a LiFi trading API client and drives a complete EVM swap or bridge from route lookup to
 * confirmed transfer. The four get methods pass requests straight through. tradeAsset fetches
 * routes and picks one. For each step in order, it prepares the transaction and converts its JSON
 * into an EthTransactionParam. It then signs and broadcasts through the injected callback, waits
 * for chain confirmation, and polls LiFi status until that transfer finishes, pushing each stage
 * to the caller's onProgress. The same polling loop backs the standalone pollStatus, which needs
 * neither injected callback.
 */
package io.elnovan.android.trading

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.elnovan.android.api.LifiTradingApi
import io.elnovan.android.api.data.lifi.LifiPollStatusOptions
import io.elnovan.android.api.data.lifi.LifiQuoteRequest
import io.elnovan.android.api.data.lifi.LifiQuoteResponse
import io.elnovan.android.api.data.lifi.LifiRoutesRequest
import io.elnovan.android.api.data.lifi.LifiRoutesResponse
import io.elnovan.android.api.data.lifi.LifiStatusBridge
import io.elnovan.android.api.data.lifi.LifiStatusRawResponse
import io.elnovan.android.api.data.lifi.LifiStatusRequest
import io.elnovan.android.api.data.lifi.LifiStatusResponse
import io.elnovan.android.api.data.lifi.LifiStep
import io.elnovan.android.api.data.lifi.LifiStepTransactionResponse
import io.elnovan.android.api.data.lifi.LifiTradeAssetException
import io.elnovan.android.api.data.lifi.LifiTradeAssetParams
import io.elnovan.android.api.data.lifi.LifiTradeAssetProgressData
import io.elnovan.android.api.data.lifi.LifiTradeAssetProgressStatus
import io.elnovan.android.api.data.lifi.LifiTradeAssetResult
import io.elnovan.android.api.data.lifi.LifiTransferStatus
import io.elnovan.android.provider.data.EthTransactionParam
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Transaction-trading orchestration for LiFi.
 *
 * The HTTP-only endpoints go through [LifiTradingApi]. [tradeAsset] performs the EVM multi-step
 * flow end-to-end: routes -> select -> per step route-step -> [signAndSendTransaction] ->
 * [waitForConfirmation] -> LiFi [pollStatusUntilTerminal].
 *
 * The signing and confirmation capabilities are injected:
 *  - [signAndSendTransaction] signs + broadcasts a [EthTransactionParam] on a CAIP-2 network
 *    and returns the transaction hash.
 *  - [waitForConfirmation] returns whether the chain confirmed the tx.
 *
 * Both are optional at construction but required when [tradeAsset] is invoked. [pollStatus]
 * uses only the LiFi API and works standalone.
 */
class Lifi(
    private val api: LifiTradingApi,
    private val signAndSendTransaction: (suspend (EthTransactionParam, networkCaip2: String) -> String)? = null,
    private val waitForConfirmation: (suspend (txHash: String, networkCaip2: String) -> Boolean)? = null,
    private val stepPollOptions: LifiPollStatusOptions = LifiPollStatusOptions(10_000L, 10_000L, 600_000L),
) {

    /**
     * Each get method delegates unchanged to the API client and returns its Result as is;
     * tradeAsset and the poll loop call these wrappers rather than the client directly.
     */
    suspend fun getRoutes(request: LifiRoutesRequest): Result<LifiRoutesResponse> = api.getRoutes(request)

    suspend fun getQuote(request: LifiQuoteRequest): Result<LifiQuoteResponse> = api.getQuote(request)

    suspend fun getStatus(request: LifiStatusRequest): Result<LifiStatusResponse> = api.getStatus(request)

    suspend fun getRouteStep(request: LifiStep): Result<LifiStepTransactionResponse> = api.getRouteStep(request)

    /**
     * Executes the EVM multi-step swap/bridge flow: selects the route (defaulting to index 0),
     * then for each step fetches the prepared transaction, signs + broadcasts, waits for
     * confirmation, and polls LiFi to a terminal state. Cancellation is rethrown; any other
     * failure is reported as [LifiTradeAssetProgressStatus.FAILED] and returned as a failed result.
     */
    suspend fun tradeAsset(params: LifiTradeAssetParams): Result<LifiTradeAssetResult> {
        // The failure Result carries the original throwable, often one of the
        // LifiTradeAssetException cases, and none of the hashes from steps already broadcast
        // before the failure.
        return try {
            Result.success(executeTradeAsset(params))
        } catch (ce: CancellationException) {
            // Rethrowing here keeps the generic Throwable catch below from swallowing coroutine
            // cancellation and reporting it as FAILED.
            throw ce
        } catch (throwable: Throwable) {
            params.onProgress?.invoke(
                LifiTradeAssetProgressStatus.FAILED,
                LifiTradeAssetProgressData(errorMessage = throwable.message)
            )
            Result.failure(throwable)
        }
    }

    /**
     * Polls LiFi status until [LifiTransferStatus.DONE] or [LifiTransferStatus.FAILED]; optionally
     * streams intermediate updates via [onUpdate] (return `false` to stop early). Cancellation is
     * rethrown; any other failure is returned as a failed result.
     */
    suspend fun pollStatus(
        request: LifiStatusRequest,
        onUpdate: ((LifiStatusRawResponse) -> Boolean)? = null,
        options: LifiPollStatusOptions = LifiPollStatusOptions(),
    ): Result<LifiStatusRawResponse> {
        // Default options here are the LifiPollStatusOptions defaults, not the constructor's
        // stepPollOptions that tradeAsset uses. A false from onUpdate ends polling with a
        // successful Result holding that non-terminal response.
        return try {
            Result.success(pollStatusUntilTerminal(request, options, onUpdate))
        } catch (ce: CancellationException) {
            throw ce
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
    }

    // ---------------------------------------------------------------------
    // Internal orchestration
    // ---------------------------------------------------------------------

    private suspend fun executeTradeAsset(params: LifiTradeAssetParams): LifiTradeAssetResult {
        // Both callbacks are checked before any network call, so a missing one fails at once,
        // without fetching routes or emitting FETCHING_ROUTES.
        val signAndSend = signAndSendTransaction
            ?: throw LifiTradeAssetException.MissingSigner
        val waitConfirm = waitForConfirmation
            ?: throw LifiTradeAssetException.MissingConfirmation
        // Wraps the optional onProgress so each stage can report without null checks; with no
        // onProgress every report does nothing.
        val report: (LifiTradeAssetProgressStatus, LifiTradeAssetProgressData) -> Unit =
            { status, data -> params.onProgress?.invoke(status, data) }

        report(LifiTradeAssetProgressStatus.FETCHING_ROUTES, LifiTradeAssetProgressData())
        // toAddress falls back to fromAddress, so the output is sent to the sending address when
        // none is given; getOrThrow turns a failed Result into an exception that tradeAsset
        // catches.
        val routesResponse = getRoutes(
            LifiRoutesRequest(
                fromChainId = params.fromChain,
                fromAmount = params.amount,
                fromTokenAddress = params.fromToken,
                toChainId = params.toChain,
                toTokenAddress = params.toToken,
                fromAddress = params.fromAddress,
                toAddress = params.toAddress ?: params.fromAddress,
            )
        ).getOrThrow()
        // An error field in a successful response ends the trade even if routes are also present.
        routesResponse.error?.let { throw LifiTradeAssetException.ApiError(it) }
        val routes = routesResponse.data?.rawResponse?.routes
        if (routes.isNullOrEmpty()) throw LifiTradeAssetException.NoRoutesFound

        // Example: with three routes, a null index selects 0, index 2 is the last valid choice,
        // and 3 or -1 throws RouteIndexOutOfBounds.
        val routeIndex = params.routeIndex ?: 0
        if (routeIndex < 0 || routeIndex >= routes.size) {
            throw LifiTradeAssetException.RouteIndexOutOfBounds
        }
        val route = routes[routeIndex]
        if (route.steps.isEmpty()) throw LifiTradeAssetException.RouteHasNoSteps

        val totalSteps = route.steps.size
        report(
            LifiTradeAssetProgressStatus.ROUTE_SELECTED,
            LifiTradeAssetProgressData(routeIndex = routeIndex, totalSteps = totalSteps, route = route)
        )

        // Both lists grow in step order and are returned only if every step completes, in which
        // case entry i of txHashes belongs to entry i of executedSteps.
        val txHashes = mutableListOf<String>()
        val executedSteps = mutableListOf<LifiStep>()

        // Steps run strictly one after another: the next step is not prepared until the current
        // one is confirmed on chain and has reached DONE in LiFi.
        route.steps.forEachIndexed { stepIndex, step ->
            report(
                LifiTradeAssetProgressStatus.PREPARING_STEP,
                LifiTradeAssetProgressData(routeIndex, stepIndex, totalSteps, route, step)
            )
            // The returned step, not the route's original, is used from here on for signing,
            // network resolution, status polling and progress data.
            val stepResponse = getRouteStep(step).getOrThrow()
            stepResponse.error?.let { throw LifiTradeAssetException.ApiError(it) }
            val executedStep = stepResponse.data?.rawResponse
                ?: throw LifiTradeAssetException.MissingTransactionRequest
            executedSteps += executedStep

            val txRequestElement = executedStep.transactionRequest
            // A null, array or primitive transactionRequest ends the trade before anything is
            // signed.
            if (txRequestElement == null || !txRequestElement.isJsonObject) {
                throw LifiTradeAssetException.MissingTransactionRequest
            }
            val txParams = txRequestElement.asJsonObject
            val transactionParam = parseLifiTransactionRequest(txParams)
            // The network is resolved once per step, so the signer and the confirmation callback
            // receive the same CAIP-2 id.
            val networkCaip2 = resolveStepNetworkCaip2(executedStep, txParams)

            report(
                LifiTradeAssetProgressStatus.SIGNING,
                LifiTradeAssetProgressData(routeIndex, stepIndex, totalSteps, route, executedStep)
            )
            val txHash = signAndSend(transactionParam, networkCaip2)
            txHashes += txHash
            report(
                LifiTradeAssetProgressStatus.SUBMITTED,
                LifiTradeAssetProgressData(routeIndex, stepIndex, totalSteps, route, executedStep, txHash)
            )

            report(
                LifiTradeAssetProgressStatus.CONFIRMING,
                LifiTradeAssetProgressData(routeIndex, stepIndex, totalSteps, route, executedStep, txHash)
            )
            // A false result aborts with the hash inside the exception, so the broadcast
            // transaction can still be located.
            val confirmed = waitConfirm(txHash, networkCaip2)
            if (!confirmed) throw LifiTradeAssetException.TransactionConfirmationFailed(txHash)

            report(
                LifiTradeAssetProgressStatus.LIFI_PENDING,
                LifiTradeAssetProgressData(routeIndex, stepIndex, totalSteps, route, executedStep, txHash)
            )
            // onUpdate always returns true, so a step's polling ends only on DONE, FAILED, the
            // error cap or the timeout, and each intermediate status becomes another LIFI_PENDING
            // event; bridge is null when the tool matches no LifiStatusBridge name.
            val terminal = pollStatusUntilTerminal(
                request = LifiStatusRequest(
                    txHash = txHash,
                    bridge = statusBridgeFromTool(executedStep.tool),
                    fromChain = executedStep.action.fromChainId,
                    toChain = executedStep.action.toChainId,
                ),
                options = stepPollOptions,
                onUpdate = { intermediate ->
                    report(
                        LifiTradeAssetProgressStatus.LIFI_PENDING,
                        LifiTradeAssetProgressData(
                            routeIndex, stepIndex, totalSteps, route, executedStep, txHash, intermediate
                        )
                    )
                    true
                }
            )
            // terminal is always a DONE response here, because the update callback never asks to
            // stop early.
            report(
                LifiTradeAssetProgressStatus.STEP_DONE,
                LifiTradeAssetProgressData(routeIndex, stepIndex, totalSteps, route, executedStep, txHash, terminal)
            )
        }

        // COMPLETE carries no step index or hash; per-step hashes are only in the returned result.
        report(
            LifiTradeAssetProgressStatus.COMPLETE,
            LifiTradeAssetProgressData(routeIndex = routeIndex, totalSteps = totalSteps, route = route)
        )
        return LifiTradeAssetResult(hashes = txHashes, steps = executedSteps, route = route)
    }

    /**
     * Polls LiFi status until [LifiTransferStatus.DONE] or [LifiTransferStatus.FAILED], within a
     * wall-clock timeout measured from the start of the call. Transient errors below the
     * consecutive-error cap are retried.
     */
    private suspend fun pollStatusUntilTerminal(
        request: LifiStatusRequest,
        options: LifiPollStatusOptions,
        onUpdate: ((LifiStatusRawResponse) -> Boolean)?,
    ): LifiStatusRawResponse {
        // startTime is taken before the initial delay, so that delay counts against timeoutMs.
        val startTime = System.currentTimeMillis()
        if (options.initialDelayMs > 0L) delay(options.initialDelayMs)

        var consecutiveErrors = 0
        var lastError: Throwable? = null
        // The timeout is checked only before each attempt, so a request in flight or the everyMs
        // delay can run past it. The number of attempts therefore depends on request latency as
        // well as on everyMs.
        while (System.currentTimeMillis() - startTime <= options.timeoutMs) {
            try {
                val response = getStatus(request).getOrThrow()
                val raw = response.data?.rawResponse
                // The counter is shared with thrown errors: with maxConsecutiveErrors 3, two empty
                // responses followed by a network failure throw PollFailed, while any non-null
                // response in between resets it to zero.
                if (raw == null) {
                    // An empty response counts as a transient error.
                    val apiError = LifiTradeAssetException.ApiError(
                        response.error ?: "Empty or unexpected LiFi status response"
                    )
                    lastError = apiError
                    consecutiveErrors += 1
                    if (consecutiveErrors >= options.maxConsecutiveErrors) {
                        throw LifiTradeAssetException.PollFailed(apiError)
                    }
                } else {
                    consecutiveErrors = 0
                    lastError = null
                    when (raw.status) {
                        LifiTransferStatus.DONE -> return raw
                        // The message falls back from substatusMessage to the substatus enum name,
                        // then to a fixed text.
                        LifiTransferStatus.FAILED -> throw LifiTradeAssetException.LifiTransferFailed(
                            raw.substatusMessage ?: raw.substatus?.name ?: "LiFi transfer FAILED"
                        )
                        else -> {
                            // Without onUpdate polling simply continues; DONE and FAILED responses
                            // never reach the callback.
                            val keepPolling = onUpdate?.invoke(raw) ?: true
                            if (!keepPolling) return raw
                        }
                    }
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (le: LifiTradeAssetException) {
                // Rethrowing LiFi's own exceptions lets LifiTransferFailed and PollFailed, both
                // thrown inside this try, end polling at once. Without it, the generic catch below
                // would count them as transient errors.
                throw le
            } catch (throwable: Throwable) {
                lastError = throwable
                consecutiveErrors += 1
                if (consecutiveErrors >= options.maxConsecutiveErrors) {
                    throw LifiTradeAssetException.PollFailed(throwable)
                }
            }
            // The delay follows every attempt that neither returned nor threw, failed ones
            // included, so errors are retried at the same pace as normal polls.
            delay(options.everyMs)
        }
        // lastError is null when the final attempt got a non-terminal status, so PollTimeout then
        // carries no cause.
        throw LifiTradeAssetException.PollTimeout(lastError)
    }

    /**
     * Converts a LiFi `transactionRequest` JsonObject (camelCase EVM fields) into an
     * [EthTransactionParam] for [signAndSendTransaction]. Value/gas fields may be hex or decimal
     * and are normalized to hex quantities.
     */
    private fun parseLifiTransactionRequest(txParams: JsonObject): EthTransactionParam {
        // A missing key or JSON null gives null; any other element is read with asString.
        fun str(key: String): String? =
            txParams.get(key)?.takeIf { !it.isJsonNull }?.asString
        val from = str("from")
        val to = str("to")
        // Both addresses are required; every other field has a default or may stay null.
        if (from == null || to == null) throw LifiTradeAssetException.InvalidTransactionRequest
        val value = toHexQuantity(txParams.get("value")) ?: "0x0"
        val data = str("data") ?: "0x"
        // gasLimit is preferred over gas, and fee fields absent from the JSON stay null rather
        // than being defaulted.
        return EthTransactionParam(
            from,
            to,
            toHexQuantity(txParams.get("gasLimit") ?: txParams.get("gas")),
            toHexQuantity(txParams.get("gasPrice")),
            toHexQuantity(txParams.get("maxFeePerGas")),
            toHexQuantity(txParams.get("maxPriorityFeePerGas")),
            value,
            data,
            null,
        )
    }

    /**
     * Examples: the number 21000 becomes "0x5208", the string "1000000" becomes "0xf4240", and a
     * string starting with 0x or 0X is returned unchanged without validation. A string that is
     * neither hex-prefixed nor decimal throws InvalidTransactionRequest.
     */
    private fun toHexQuantity(element: JsonElement?): String? {
        if (element == null || element.isJsonNull || !element.isJsonPrimitive) return null
        val primitive = element.asJsonPrimitive
        if (primitive.isNumber) {
            return "0x" + primitive.asBigInteger.toString(16)
        }
        val raw = primitive.asString
        if (raw.startsWith("0x") || raw.startsWith("0X")) return raw
        return "0x" + (raw.toBigIntegerOrNull()?.toString(16)
            ?: throw LifiTradeAssetException.InvalidTransactionRequest)
    }

    /**
     * Resolves the CAIP-2 network for a step's transaction. Prefers `transactionRequest.chainId`
     * (number or string), falling back to the step's `fromChainId`, then normalizes the result
     * via [normalizeToCaip2].
     */
    private fun resolveStepNetworkCaip2(step: LifiStep, txParams: JsonObject?): String {
        val fromTx = txParams?.get("chainId")
            ?.takeIf { !it.isJsonNull && it.isJsonPrimitive }
            ?.asJsonPrimitive
            ?.let { if (it.isNumber) it.asLong.toString() else it.asString }
        // Example: a transactionRequest chainId of 137, as a number or string, becomes "137" and
        // then "eip155:137". Only when chainId is absent, null or non-primitive is the step's
        // fromChainId used.
        val raw = fromTx ?: step.action.fromChainId.orEmpty()
        return normalizeToCaip2(raw)
    }

    private fun normalizeToCaip2(value: String): String {
        // Values already carrying eip155 or solana prefixes pass through. "0x89" becomes
        // "eip155:137" and "137" becomes "eip155:137". A 0x value that fails to parse as hex is
        // kept as is behind the eip155 prefix.
        if (value.startsWith("eip155:") || value.startsWith("solana:")) return value
        if (value.startsWith("0x")) {
            // Hex chain ids are converted to decimal.
            val parsed = value.drop(2).toLongOrNull(16)
            if (parsed != null) return "eip155:$parsed"
        }
        return "eip155:$value"
    }

    /**
     * Matches the tool string exactly and case-sensitively against enum constant names; no match
     * yields null.
     */
    private fun statusBridgeFromTool(tool: String): LifiStatusBridge? =
        LifiStatusBridge.values().firstOrNull { it.name == tool }
}
