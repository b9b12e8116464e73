/*
 * Holds the Solana message header counts that mark which accountKeys entries sign and which are
 * read-only.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaHeader(
    val numReadonlySignedAccounts: Int,
    val numReadonlyUnsignedAccounts: Int,
    val numRequiredSignatures: Int
)
