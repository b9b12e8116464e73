/*
 * Pairs the built Eip7702Transaction with a transaction hash that may be absent.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationTransactionData(
    val transaction: Eip7702Transaction,
    val transactionHash: String? = null,
)
