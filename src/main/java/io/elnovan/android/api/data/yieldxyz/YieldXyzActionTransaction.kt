/*
 * Describes one transaction step of an action: its status and type enums, optional signing and
 * broadcast data, and error details.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * Only id, title, network, status, type, createdAt and stepIndex lack defaults; every other field
 * may be null.
 */
data class YieldXyzActionTransaction(
    val id: String,
    val title: String,
    val network: String,
    val status: YieldXyzActionTransactionStatus,
    val type: YieldXyzActionTransactionType,
    val hash: String? = null,
    val createdAt: String,
    val broadcastedAt: String? = null,
    val signedTransaction: String? = null,
    val unsignedTransaction: String? = null,
    val annotatedTransaction: Map<String, Any>? = null,
    val structuredTransaction: Map<String, Any>? = null,
    val stepIndex: Int,
    val description: String? = null,
    val error: String? = null,
    val gasEstimate: String? = null,
    val explorerUrl: String? = null,
    val isMessage: Boolean? = null,
)
