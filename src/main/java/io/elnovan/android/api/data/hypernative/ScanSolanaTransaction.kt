/*
 * Carries a Solana transaction as a structured message with signatures, a raw string, or both;
 * every field is optional.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaTransaction(
    val message: ScanSolanaMessage? = null,
    val signatures: List<String>? = null,
    val rawTransaction: String? = null,
    val version: String? = null,
)
