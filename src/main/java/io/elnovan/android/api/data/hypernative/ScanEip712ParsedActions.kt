package io.elnovan.android.api.data.hypernative

/**
 * Parsed EIP-712 action sets.
 */
data class ScanEip712ParsedActions(
    val approval: List<ScanEip712ApprovalItem>? = null,
    val ethValues: List<ScanEip712ParsedActionItem>? = null,
    val tokenValues: List<ScanEip712ParsedActionItem>? = null,
    val nftValues: List<ScanEip712ParsedActionItem>? = null,
)
