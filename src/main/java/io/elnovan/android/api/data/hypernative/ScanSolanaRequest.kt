package io.elnovan.android.api.data.hypernative

/**
 * Request to scan a Solana transaction via Hypernative transaction risk scanner.
 */
data class ScanSolanaRequest(
    val transaction: ScanSolanaTransaction,
    val url: String? = null,
    val validateRecentBlockHash: Boolean? = null,
    val showFullFindings: Boolean? = null,
    val policy: String? = null
)
