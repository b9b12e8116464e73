/*
 * Passes a transaction hash and chain ID to Portal.waitForTransactionConfirmation and returns its
 * Boolean unchanged.
 */
package io.elnovan.android

/**
 * Waits for a transaction to be confirmed via [Portal.waitForTransactionConfirmation]
 * for the `trading` property.
 */
class PortalWaitForConfirmationFunction(
    private val portal: Portal,
) : suspend (String, String) -> Boolean {

    override suspend fun invoke(txHash: String, chainId: String): Boolean =
        portal.waitForTransactionConfirmation(txHash, chainId)
}
