/*
 * Holds a Solana transaction lookup outcome: signature and status are required, and other fields
 * default to null.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaTransactionLookupResult(
    val blockTime: Int? = null,
    val error: String? = null,
    val signature: String,
    val status: String,
    val transactionDetails: SolanaTransactionDetailsInner? = null,
)
