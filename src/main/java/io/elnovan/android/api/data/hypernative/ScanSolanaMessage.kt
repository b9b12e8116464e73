/*
 * Mirrors a Solana transaction message. Header counts and instruction indexes refer to accountKeys
 * by position, and addressTableLookups may be null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaMessage(
    val accountKeys: List<String>,
    val header: ScanSolanaHeader,
    val instructions: List<ScanSolanaInstruction>,
    val addressTableLookups: List<ScanSolanaAddressTableLookup>? = null,
    val recentBlockhash: String
)
