package io.elnovan.android.api.data.hypernative

/** Raw API response of a Solana transaction scan. */
data class ScanSolanaRawResponse(
    val success: Boolean,
    val data: ScanSolanaRiskData? = null,
    val error: String? = null,
    val version: String? = null,
    val service: String? = null
)
