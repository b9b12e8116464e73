package io.elnovan.android.api.data.hypernative

/**
 * Wrapper for scan tokens response data.
 */
data class ScanTokensData(
    val rawResponse: ScanTokensRawResponse,
)
