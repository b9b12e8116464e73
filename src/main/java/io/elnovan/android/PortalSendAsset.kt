/*
 * Sends an asset by asking the API to build a transaction for the chain, then passing that
 * transaction to request for signing and submission. The chainId prefix picks the path: one
 * namespace uses buildEip155Transaction with eth_sendTransaction, the other buildSolanaTransaction
 * with sol_signAndSendTransaction. Every thrown error, argument errors included, becomes a failed
 * Result because the whole body runs inside runCatching.
 */
package io.elnovan.android

import io.elnovan.android.api.data.buildtransaction.BuildTransactionParam
import io.elnovan.android.exceptions.SendAssetArgumentError
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.storage.mobile.PortalNamespace

import io.elnovan.android.data.SendAssetParams
import io.elnovan.android.data.SendAssetResponse
import io.elnovan.android.data.SendAssetResponseData

suspend fun Portal.performSendAsset(params: SendAssetParams, chainId: String): Result<SendAssetResponse> {
    return runCatching {
        // The lambda throws instead of returning a message, so an empty to, token or amount
        // surfaces as SendAssetArgumentError rather than IllegalArgumentException.
        require(params.to.isNotEmpty() && params.token.isNotEmpty() && params.amount.isNotEmpty()) {
            throw SendAssetArgumentError("Missing required parameters: to, token, or amount")
        }

        // Check if chainId in the eip155:{} or solana:{} format
        val chainIdParts = chainId.split(":")
        // Exactly one colon is accepted: "eip155:1" splits into two parts, while "eip155" or
        // "a:b:c" give one or three parts and are rejected.
        if (chainIdParts.size != 2) {
            throw SendAssetArgumentError("Invalid chainId format: $chainId")
        }

        val namespace = chainIdParts[0]
        val transactionParam = BuildTransactionParam(params.to, params.token, params.amount)

        when (namespace) {
            // The prefix must equal the lowercased string form of the enum entry, and the
            // comparison is case-sensitive.
            PortalNamespace.EIP155.toString().lowercase() -> {
                val transactionResponse = api.buildEip155Transaction(chainId, transactionParam).getOrThrow()
                
                // A build error is returned as an ordinary SendAssetResponse, and no request is
                // sent.
                if (transactionResponse.error != null){
                    SendAssetResponse(error = transactionResponse.error)
                } else {
                    (request(chainId, PortalRequestMethod.eth_sendTransaction, listOf(transactionResponse.transaction))
                        .result as? String)
                        ?.let { SendAssetResponse(SendAssetResponseData(it)) }
                        ?: throw Exception("Invalid response type from transaction")
                }
            }
            PortalNamespace.SOLANA.toString().lowercase() -> {
                val transactionResponse = api.buildSolanaTransaction(chainId, transactionParam).getOrThrow()

                if (transactionResponse.error != null){
                    SendAssetResponse(error = transactionResponse.error)
                } else {
                    (request(chainId, PortalRequestMethod.sol_signAndSendTransaction, listOf(transactionResponse.transaction))
                        .result as? String)
                        ?.let { SendAssetResponse(SendAssetResponseData(it)) }
                        ?: throw Exception("Invalid response type from transaction")
                }
            }
            else -> throw SendAssetArgumentError("Unsupported chain namespace: $namespace")
        }
    }
}
