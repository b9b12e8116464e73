package io.elnovan.android.api.data.hypernative

/**
 * A single token to be scanned.
 */
data class ScanTokensRequestItem(
    val address: String,
    val chain: String? = null,
    val evmChainId: String? = null,
)
