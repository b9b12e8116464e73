package io.elnovan.android.api.data.hypernative

/** Response body for an EIP-712 typed-data scan. */
data class ScanEip712Response(
    val data: ScanEip712Data? = null,
    val error: String? = null
)
