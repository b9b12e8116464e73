package io.elnovan.android.api.data.hypernative

/**
 * Parsed EIP-712 domain details from the scan response.
 */
data class ScanEip712Domain(
    val name: String? = null,
    val version: String? = null,
    val chainId: String? = null,
    val verifyingContract: String? = null,
    val salt: String? = null,
)
