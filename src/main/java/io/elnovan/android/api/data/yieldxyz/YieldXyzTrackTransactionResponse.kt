package io.elnovan.android.api.data.yieldxyz

/**
 * Response returned after tracking a yield.xyz transaction.
 */
data class YieldXyzTrackTransactionResponse(
        val data: YieldXyzTrackTransactionData? = null,
        val error: String? = null,
)
