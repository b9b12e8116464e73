package io.elnovan.android.api.data.hypernative

/**
 * Solana transfer info.
 */
data class ScanSolanaTransferInfo(
    val source: String? = null,
    val destination: String? = null,
    val lamports: Long? = null,
)
