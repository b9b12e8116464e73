package io.elnovan.android.api.data.hypernative

/** Response of a Hypernative Solana transaction scan. */
data class ScanSolanaResponse(
    val data: ScanSolanaData? = null,
    val error: String? = null
)
