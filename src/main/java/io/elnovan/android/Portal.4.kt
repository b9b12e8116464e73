/*
 * Portal is a facade that holds the SDK's configuration and collaborators from construction and
 * routes work through them. JSON-RPC calls go to the injected provider. Receipt polling and the
 * SOL transfer are built on top of those provider calls. Keychain clearing goes to the storage
 * adapter. PortalConnect and WebView fragments are built from the stored hosts, keys and configs.
 */
package io.elnovan.android

import io.elnovan.android.api.Api
import io.elnovan.android.api.data.buildtransaction.BuildTransactionParam
import io.elnovan.android.components.webview.PortalWebViewFragment
import io.elnovan.android.connect.PortalConnect
import io.elnovan.android.mpc.PortalMobileMpc
import io.elnovan.android.provider.Provider
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalProviderRpcResponse
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.extensions.lamportsToSol
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Entry point and facade class for interacting with the Portal SDK.
 *
 * This class provides high-level access to the provider API, Solana transfers,
 * PortalConnect and WebView integration.
 *
 * @property api API client for Portal backend interactions
 * @property keychain Storage adapter
 * @property mpcClient MPC (multi-party computation) client
 * @property provider Provider implementation for JSON-RPC requests
 * @property apiHost Portal backend host
 * @property mpcHost MPC backend host
 */
open class Portal(
    private val api: Api,
    private val apiKey: String,
    private val gatewayConfig: Map<Int, String>,
    private val provider: Provider,
    private var apiHost: String,
    private val keychain: MobileStorageAdapter,
    private val mpcClient: PortalMobileMpc,
    private val mpcHost: String,
    private val rpcConfig: Map<String, String>,
    private val version: String,
    private val webSocketHost: String,
) {
    // Backcompat shim
    @Deprecated(
        "Use request with RequestOptions instead",
        replaceWith = ReplaceWith("request(chainId, method, params, RequestOptions(signatureApprovalMemo = signatureApprovalMemo))"),
    )
    /**
     * A null memo still yields a non-null RequestOptions. The deprecated path therefore never
     * reaches the provider with null options.
     */
    suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        signatureApprovalMemo: String?,
    ): PortalProviderResult = request(chainId, method, params, RequestOptions(signatureApprovalMemo = signatureApprovalMemo))

    /**
     * Provider errors are not caught here, so they propagate to the caller unchanged.
     */
    suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        options: RequestOptions? = null,
    ): PortalProviderResult =
        provider.request(
            chainId,
            method,
            params,
            null,
            options,
        )

    /**
     * Polls up to maxAttempts times, so the default of 30 takes at least 60 seconds. It returns
     * true for receipt status 0x1 and false for 0x0. If every attempt ends pending, it returns
     * false, unless the final attempt threw.
     */
    internal suspend fun waitForTransactionConfirmation(
        txHash: String,
        chainId: String,
        maxAttempts: Int = 30,
    ): Boolean {
        var lastError: Throwable? = null
        repeat(maxAttempts) {
            try {
                // The wait comes before the query, so the first check happens two seconds after
                // the call. The delay is cancellable.
                delay(2000)

                val result =
                    request(
                        chainId = chainId,
                        method = PortalRequestMethod.eth_getTransactionReceipt,
                        params = listOf(txHash),
                    )
                // A successful query forgets earlier failures. For example, if attempts 1 to 29
                // fail and attempt 30 is pending, the method returns false instead of throwing.
                lastError = null

                // Yields null when the provider result is not an RPC response or the receipt is
                // not a map, such as a null receipt for a pending transaction. A null status keeps
                // polling.
                val receipt = ((result.result as? PortalProviderRpcResponse)?.result as? Map<*, *>)
                when (receipt?.get("status") as? String) {
                    "0x1" -> return true
                    "0x0" -> return false
                    // status null -> still pending
                    else -> {}
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation stops the loop. Otherwise it would be
                // recorded and retried like an ordinary error.
                throw e
            } catch (e: Throwable) {
                // The failure is remembered and the loop moves on to the next attempt.
                lastError = e
                PortalLogger.error("waitForTransactionConfirmation - Error checking receipt: ${e.message}")
            }
        }
        // This only throws when the last attempt failed.
        lastError?.let { throw it }
        return false
    }

    /**
     * Sends SOL (lamports) to a Solana address using Portal's transaction API.
     *
     * @param chainId CAIP-2 chain identifier
     * @param lamports Amount of SOL in lamports (int64 size)
     * @param to Recipient address
     * @return Transaction hash
     *
     * Preferred approach: use request with sol_signAndSendTransaction.
     */
    @Deprecated(
        message = "Use Portal.request(...) by passing the PortalRequestMethod.sol_signAndSendTransaction as method parameter",
    )
    suspend fun sendSol(
        chainId: String,
        lamports: Long,
        to: String,
    ): String {
        // The amount is converted from lamports before the backend builds the transaction.
        val buildTransactionParam =
            BuildTransactionParam(
                to = to,
                token = "SOL",
                value = lamportsToSol(lamports),
            )

        val buildTransactionResponse = api.buildSolanaTransaction(chainId, buildTransactionParam)

        // A failed build throws here, before anything is signed or sent.
        val response = buildTransactionResponse.getOrThrow()

        // The transaction string built by the backend is passed as the single parameter for
        // signing and submission.
        val result =
            provider.request(
                chainId = chainId,
                method = PortalRequestMethod.sol_signAndSendTransaction,
                params = listOf(response.transaction),
            )

        // The cast throws if the provider returns anything other than a String.
        return result.result as String
    }

    /**
     * Deletes the stored wallet address from the keychain.
     */
    fun deleteAddress() {
        keychain.deleteAddress()
    }

    /**
     * Deletes the stored signing share (DKG result) from the keychain.
     */
    fun deleteSigningShare() {
        keychain.deleteDkgResult()
    }

    /**
    * Creates a PortalConnect instance for the given chain
    *
    * @param chainId int value of the chain id the instance should use
    */
    fun createPortalConnectInstance(chainId: Int): PortalConnect {
        // Each call creates a new instance. It shares this Portal's keychain and MPC client and
        // uses the Int-keyed gatewayConfig, not rpcConfig.
        return PortalConnect(
            apiKey = apiKey,
            chainId = chainId,
            keychain = keychain,
            mpcClient = mpcClient,
            gatewayConfig = gatewayConfig,
            webSocketHost = webSocketHost,
            autoApprove = autoApprove,
            apiHost = apiHost,
            mpcHost = mpcHost,
            version = version,
        )
    }

    /**
    * Creates an instance of the PortalWebViewFragment
    * which can be manually added as part of a fragment
    *
    * @param url the remote URL to which the webview should navigate to
    * @param chainId chain id that the webview should be configured with
    */
    fun createWebView(
        url: String,
        chainId: String?,
        eip6963Icon: String,
        eip6963Name: String,
        eip6963Rdns: String,
        eip6963Uuid: String,
    ): PortalWebViewFragment {
        // The chain id must contain a colon followed by a number: "eip155:1" gives 1. A null chain
        // id gives 11155111. A value without a colon or with a non-numeric reference throws.
        val chainIdInt = chainId?.split(":")?.get(1)?.toInt() ?: 11155111
        // Re-keys rpcConfig by the numeric part after the colon, so "eip155:137" becomes 137. Keys
        // with a non-numeric reference are dropped by the filter, so the 0 fallback only satisfies
        // the type. If two keys parse to the same number, the later entry wins.
        val gatewayConfig = rpcConfig
            .mapKeys { (key, _) ->
                key.split(":")[1].toIntOrNull()
            }
            .filterKeys { it != null }
            .mapKeys { it.key ?: 0 }

        // The fragment receives the same provider that request uses, so WebView requests travel
        // the same path.
        return PortalWebViewFragment(
            url = url,
            apiKey = apiKey,
            gatewayConfig = gatewayConfig,
            autoApprove = autoApprove,
            provider = provider,
            chainId = chainIdInt,
            eip6963Icon = eip6963Icon,
            eip6963Name = eip6963Name,
            eip6963Rdns = eip6963Rdns,
            eip6963Uuid = eip6963Uuid,
        )
    }
}
