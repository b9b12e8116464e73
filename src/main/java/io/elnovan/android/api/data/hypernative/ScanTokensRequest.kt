package io.elnovan.android.api.data.hypernative

/**
 * Request payload for scanning tokens.
 */
data class ScanTokensRequest(
    val tokens: List<ScanTokensRequestItem>,
)
