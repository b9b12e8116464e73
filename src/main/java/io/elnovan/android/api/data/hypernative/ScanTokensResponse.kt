package io.elnovan.android.api.data.hypernative

/**
 * Root response structure for token scan.
 */
data class ScanTokensResponse(
    val data: ScanTokensData? = null,
    val error: String? = null,
)
