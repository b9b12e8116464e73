package io.elnovan.android.api.data.yieldxyz

/**
 * Record the broadcasted on-chain hash for a transaction id.
 */
data class YieldXyzTrackTransactionRequest(
        val transactionId: String,
        val hash: String,
)
