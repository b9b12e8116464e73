/*
 * Sends one transaction through eth_sendTransaction with no request options and returns the result
 * as a hash string.
 */
package io.elnovan.android

import io.elnovan.android.provider.data.EthTransactionParam
import io.elnovan.android.provider.data.PortalRequestMethod

/**
 * Sends a transaction through [Portal.request] for the `trading` property and returns its hash.
 */
class PortalSendTransactionFunction(
    private val portal: Portal,
) : suspend (EthTransactionParam, String) -> String {

    override suspend fun invoke(transaction: EthTransactionParam, chainId: String): String {
        val response = portal.request(
            chainId = chainId,
            method = PortalRequestMethod.eth_sendTransaction,
            params = listOf(transaction),
        )
        // A null or non-String result raises IllegalStateException, and since nothing here catches
        // it, the exception reaches the caller.
        return response.result as? String
            ?: throw IllegalStateException("eth_sendTransaction did not return a transaction hash")
    }
}
