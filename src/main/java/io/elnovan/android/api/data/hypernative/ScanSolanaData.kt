/*
 * Wraps the raw Solana scan response in a single non-null field.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaData(
    val rawResponse: ScanSolanaRawResponse
)
