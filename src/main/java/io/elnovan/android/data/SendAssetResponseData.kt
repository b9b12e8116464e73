/*
 * Holds the transaction hash string carried in a send response's data.
 */
package io.elnovan.android.data

data class SendAssetResponseData (
    val txHash: String
)
