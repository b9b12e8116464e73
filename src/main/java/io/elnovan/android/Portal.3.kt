/*
 * Forwards wallet operations to two collaborators: transaction lookups go to the Api, and signing,
 * RPC-style requests and event subscriptions go to the Provider. Most methods pick a
 * PortalRequestMethod, pack its arguments into a positional list and call provider.request with
 * the chain id. Signing helpers that need the signer's address fetch it first and throw
 * IllegalArgumentException when none exists, so nothing is sent for such a chain. Events are
 * passed to the provider by the string value of PortalEvents.
 */
package io.elnovan.android

import io.elnovan.android.api.Api
import io.elnovan.android.api.data.transactiondetails.GetTransactionDetailsResponse
import io.elnovan.android.data.SendAssetParams
import io.elnovan.android.data.SendAssetResponse
import io.elnovan.android.provider.Provider
import io.elnovan.android.provider.data.EthTransactionParam
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.events.PortalEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own beyond the two injected collaborators, so every call's behaviour
 * depends entirely on api and provider.
 */
open class Portal(
    private val api: Api,
    private val provider: Provider
) {

    suspend fun getTransactionDetails(chain: String, signature: String): Result<GetTransactionDetailsResponse> {
        return this.api.transactionDetails.getTransactionDetails(chain, signature)
    }

    suspend fun sendAsset(chainId: String, params: SendAssetParams): Result<SendAssetResponse> {
        // withContext suspends the caller until sendAssetInternal finishes on the IO dispatcher,
        // then resumes in the caller's context with its Result.
        val result = withContext(Dispatchers.IO) {
            this@Portal.sendAssetInternal(params, chainId, this@Portal)
        }
        return result
    }

    /**
     * Convenience overload that delegates with a null trace id, so both overloads build the same
     * request.
     */
    suspend fun rawSign(message: String, chainId: String, signatureApprovalMemo: String? = null): PortalProviderResult {
        return this.rawSign(message, chainId, signatureApprovalMemo, null)
    }

    suspend fun rawSign(message: String, chainId: String, signatureApprovalMemo: String?, traceId: String?): PortalProviderResult {
        // The message is the only positional parameter; the approval memo and trace id travel
        // separately in RequestOptions rather than in the parameter list.
        return this.provider.request(chainId, PortalRequestMethod.raw_sign, listOf(message), null, RequestOptions(signatureApprovalMemo, traceId = traceId))
    }

    /**
     * Event names reach the provider as PortalEvents.value strings, so on, once and emit must use
     * the same enum to match.
     */
    fun emit(event: PortalEvents, data: Any) {
        this.provider.emit(event.value, data)
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_estimateGas as method parameter")
    suspend fun ethEstimateGas(chainId: String, transaction: EthTransactionParam): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_estimateGas, listOf(transaction))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_gasPrice as method parameter")
    suspend fun ethGasPrice(chainId: String): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_gasPrice, listOf())
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_getBalance as method parameter")
    suspend fun ethGetBalance(chainId: String): Any? {
        // Unlike the other helpers, the address is resolved through getAddress for the EIP155
        // namespace rather than through provider.getAddress for the given chain id.
        val address = this.getAddress(PortalNamespace.EIP155)
        return this.provider.request(chainId, PortalRequestMethod.eth_getBalance, listOf(address as Any))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_sendTransaction as method parameter")
    suspend fun ethSendTransaction(chainId: String, transaction: EthTransactionParam): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_sendTransaction, listOf(transaction))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_sign as method parameter")
    suspend fun ethSign(chainId: String, message: String): Any? {
        // The parameter list is address then message, so a missing address must fail here before
        // the list is built.
        val address = this.provider.getAddress(chainId) ?: throw IllegalArgumentException("No address found for ethSign.")
        return this.provider.request(chainId, PortalRequestMethod.eth_sign, listOf(address, message), null, "test")
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_signTransaction as method parameter")
    suspend fun ethSignTransaction(chainId: String, transaction: EthTransactionParam): Any? {
        return this.provider.request(chainId, PortalRequestMethod.eth_signTransaction, listOf(transaction))
    }

    @Deprecated(message = "Use Portal.request(...) by passing the PortalRequestMethod.eth_signTypedData_v4 as method parameter")
    suspend fun ethSignTypedData(chainId: String, data: String): Any? {
        // Typed data is passed as a string after the address, for example listOf(address, data).
        val address = this.provider.getAddress(chainId) ?: throw IllegalArgumentException("No address found")
        return this.provider.request(chainId, PortalRequestMethod.eth_signTypedData_v4, listOf(address, data))
    }

    fun on(event: PortalEvents, handler: (Any?) -> Unit) {
        this.provider.on(event.value, handler)
    }

    fun once(event: PortalEvents, handler: (Any?) -> Unit) {
        // Registers the handler through provider.once rather than provider.on; both take the same
        // handler type.
        this.provider.once(event.value, handler)
    }

    suspend fun personalSign(chainId: String, message: String): Any? {
        // Throws before any request is made when the provider has no address for chainId.
        val address = this.provider.getAddress(chainId) ?: throw IllegalArgumentException("No address found for personalSign.")
        // personal_sign takes the message first, then the address
        return this.provider.request(chainId, PortalRequestMethod.personal_sign, listOf(message, address))
    }

}
