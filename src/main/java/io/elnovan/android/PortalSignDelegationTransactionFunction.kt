/*
 * Wraps a Portal as a suspend function value that takes a delegation transaction and a chain ID
 * and returns the signature string.
 */
package io.elnovan.android

import io.elnovan.android.delegations.DelegationTransaction

/**
 * Function reference to [Portal.signDelegationTransaction], used by the `delegations` property.
 */
class PortalSignDelegationTransactionFunction(
    private val portal: Portal
) : suspend (DelegationTransaction, String) -> String {

    override suspend fun invoke(transaction: DelegationTransaction, chainId: String): String =
        portal.signDelegationTransaction(transaction, chainId)
}
