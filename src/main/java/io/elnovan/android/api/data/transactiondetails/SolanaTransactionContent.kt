/*
 * Pairs a lookup message with its signature strings; either may be null.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaTransactionContent(
    val message: SolanaTransactionLookupMessage? = null,
    val signatures: List<String>? = null,
)
