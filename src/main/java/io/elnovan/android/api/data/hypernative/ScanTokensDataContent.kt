package io.elnovan.android.api.data.hypernative

/**
 * Container for token scan results.
 */
data class ScanTokensDataContent(
    val tokens: List<ScanTokensResponseItem>? = null,
)
