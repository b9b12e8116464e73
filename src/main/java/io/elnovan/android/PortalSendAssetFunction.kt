/*
 * Validates the send-asset parameters and asks the Portal API to build a transaction for the
 * chain's namespace. It then submits that transaction through Portal.request and returns the
 * resulting hash. The part of chainId before the colon picks the EIP-155 or the Solana path. Both
 * paths use the same trace ID, memo and gas-sponsorship options. Errors reported by the API come
 * back as a response carrying that error, while every thrown exception becomes a failed Result.
 */
package io.elnovan.android

import io.elnovan.android.data.SendAssetParams
import io.elnovan.android.data.SendAssetResponse
import io.elnovan.android.data.SendAssetResponseData
import io.elnovan.android.api.data.buildtransaction.BuildTransactionParam
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.resolveTraceId

import kotlinx.coroutines.CoroutineScope

/**
 * Body of [Portal.sendAsset]; any failure is returned as a failed [Result].
 */
class PortalSendAssetFunction(
    private val params: SendAssetParams,
    private val chainId: String,
    private val portal: Portal,
):
    suspend (CoroutineScope) -> Result<SendAssetResponse> {
    /**
     * runCatching turns argument errors, a failed build Result raised by getOrThrow, request
     * exceptions and the invalid-hash error into a failed Result instead of letting them escape.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<SendAssetResponse> {
        return runCatching {
            sendAssetResponse()
        }
    }

    private suspend fun sendAssetResponse(): SendAssetResponse {
        // Only empty strings are rejected, so whitespace-only values pass this check.
        if (params.to.isEmpty() || params.token.isEmpty() || params.amount.isEmpty()) {
            throw PortalException.Transaction.SendAssetArgumentError("Missing required parameters: to, token, or amount")
        }

        // chainId must contain exactly one colon. For example, "abc" gives one part and "a:b:c"
        // gives three, and both are rejected.
        val chainParts = chainId.split(":")

        if (chainParts.size != 2) {
            throw PortalException.Transaction.SendAssetArgumentError("Invalid chainId format: $chainId")
        }

        val namespace = chainParts[0]
        // The resolved trace ID is reused for both the build call and the request, so the two
        // calls share one ID.
        val traceId = resolveTraceId(params.traceId)
        val transactionParam = BuildTransactionParam(
            to = params.to,
            token = params.token,
            amount = params.amount
        )
        // The namespace is compared exactly as written, so a prefix containing uppercase letters
        // matches neither lowercased branch and reaches the unsupported-namespace error.
        return when (namespace) {
            PortalNamespace.EIP155.toString().lowercase() -> {
                val transactionResponse = portal.api.buildEip155Transaction(
                    chainId = chainId,
                    params = transactionParam,
                    traceId = traceId
                ).getOrThrow()
                // An error reported by the build endpoint is returned as a successful Result
                // holding only that error, and no transaction is sent.
                if (transactionResponse.error != null) {
                    return SendAssetResponse(error = transactionResponse.error)
                }
                val sendResponse = portal.request(
                    chainId = chainId,
                    method = PortalRequestMethod.eth_sendTransaction,
                    params = listOf(transactionResponse.transaction),
                    options = RequestOptions(
                        signatureApprovalMemo = params.signatureApprovalMemo,
                        sponsorGas = params.sponsorGas,
                        traceId = traceId
                    )
                )
                SendAssetResponse(
                    data = SendAssetResponseData(
                        txHash = transactionHash(sendResponse)
                    )
                )
            }

            // Follows the same flow as the EIP-155 branch, but the transaction is built by the
            // Solana endpoint and sent with sol_signAndSendTransaction.
            PortalNamespace.SOLANA.toString().lowercase() -> {
                val transactionResponse = portal.api.buildSolanaTransaction(
                    chainId = chainId,
                    params = transactionParam,
                    traceId = traceId
                ).getOrThrow()
                if (transactionResponse.error != null) {
                    return SendAssetResponse(error = transactionResponse.error)
                }
                val sendResponse = portal.request(
                    chainId = chainId,
                    method = PortalRequestMethod.sol_signAndSendTransaction,
                    params = listOf(transactionResponse.transaction),
                    options = RequestOptions(
                        signatureApprovalMemo = params.signatureApprovalMemo,
                        sponsorGas = params.sponsorGas,
                        traceId = traceId
                    )
                )
                SendAssetResponse(
                    data = SendAssetResponseData(
                        txHash = transactionHash(sendResponse)
                    )
                )
            }

            else -> {
                throw PortalException.Transaction.SendAssetArgumentError("Unsupported chain namespace: $namespace")
            }
        }
    }

    /**
     * A null or non-String result throws InvalidTransactionResponse, which invoke reports as a
     * failed Result.
     */
    private fun transactionHash(sendResponse: PortalProviderResult): String =
        sendResponse.result as? String
            ?: throw PortalException.Transaction.InvalidTransactionResponse("Invalid response type from transaction")
}
