/*
 * Carries metadata for a Solana transaction lookup. Each field is nullable and defaults to null,
 * so any subset may be present.
 */
package io.elnovan.android.api.data.transactiondetails

/**
 * Fields typed Any keep whatever shape they are given, unchecked.
 */
data class SolanaTransactionLookupMetadata(
    val blockTime: Int? = null,
    val slot: Int? = null,
    val error: Any? = null,
    val fee: Int? = null,
    val innerInstructions: List<Any>? = null,
    val loadedAddresses: SolanaLookupLoadedAddresses? = null,
    val logMessages: List<String>? = null,
    val postBalances: List<Any>? = null,
    val postTokenBalances: List<Any>? = null,
    val preBalances: List<Any>? = null,
    val preTokenBalances: List<Any>? = null,
    val rewards: List<Any>? = null,
    val status: Any? = null,
    val version: String? = null,
)
