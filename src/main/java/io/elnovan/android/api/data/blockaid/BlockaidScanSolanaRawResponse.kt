/*
 * Decoded reply to a Solana scan; every field is nullable, so keys missing from the JSON arrive as
 * null.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidScanSolanaRawResponse(
    val encoding: String?,
    val status: String?,
    val result: BlockaidSolanaResult?,
    val error: String?,
    @SerializedName("error_details")
    val errorDetails: Map<String, String>?,
    @SerializedName("request_id")
    val requestId: String?
)
