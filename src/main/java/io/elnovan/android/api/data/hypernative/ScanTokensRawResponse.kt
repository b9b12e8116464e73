package io.elnovan.android.api.data.hypernative

/**
 * Raw response structure for token scan.
 */
data class ScanTokensRawResponse(
    val success: Boolean,
    val data: ScanTokensDataContent? = null,
    val error: String? = null,
)
