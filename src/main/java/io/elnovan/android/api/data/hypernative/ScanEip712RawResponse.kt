package io.elnovan.android.api.data.hypernative

/**
 * Raw API response wrapper for EIP-712 scanning.
 */
data class ScanEip712RawResponse(
    val success: Boolean,
    val data: ScanEip712RiskData? = null,
    val error: String? = null,
    val version: String? = null,
    val service: String? = null,
)
