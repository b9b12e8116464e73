/*
 * Carries one transaction's fields: id, title, network, status, type, createdAt and stepIndex must
 * be given, while hash, broadcastedAt, both transaction strings and gasEstimate default to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetTransactionRawResponse(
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
    val stepIndex: Int,
    val gasEstimate: String? = null
)
