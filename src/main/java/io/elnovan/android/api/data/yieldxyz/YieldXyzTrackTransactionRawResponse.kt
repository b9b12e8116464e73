package io.elnovan.android.api.data.yieldxyz

/**
 * The tracked transaction's record, including the chain `hash`/`broadcastedAt`, `signedTransaction`/
 * `unsignedTransaction`, `network`, and the gas estimate.
 */
data class YieldXyzTrackTransactionRawResponse(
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
        val gasEstimate: String? = null,
)
