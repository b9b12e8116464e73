package io.elnovan.android.api.data.yieldxyz

/**
 * Payload of a track-transaction response, wrapping the tracked transaction's record.
 */
data class YieldXyzTrackTransactionData(
        val rawResponse: YieldXyzTrackTransactionRawResponse,
)
