package io.elnovan.android.api.data.hypernative

/**
 * A scanned token with its reputation data.
 */
data class ScanTokensResponseItem(
    val address: String,
    val chain: String? = null,
    val evmChainId: String? = null,
    val reputation: ScanTokensReputation? = null,
)
