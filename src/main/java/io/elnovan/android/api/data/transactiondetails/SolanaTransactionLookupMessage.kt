/*
 * Holds a looked-up message's account keys, header, instructions and recent blockhash, all
 * nullable with null defaults.
 */
package io.elnovan.android.api.data.transactiondetails

data class SolanaTransactionLookupMessage(
    val accountKeys: List<String>? = null,
    val header: SolanaLookupMessageHeader? = null,
    val instructions: List<SolanaLookupInstruction>? = null,
    val recentBlockhash: String? = null,
)
