/*
 * Request body for a Solana scan; optional fields default to null, and Gson leaves null fields out
 * by default.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidScanSolanaRequest(
    @SerializedName("account_address")
    val accountAddress: String,
    val transactions: List<String>,
    val metadata: BlockaidScanSolanaMetadata? = null,
    val encoding: BlockaidScanSolanaEncoding? = null,
    val chain: String,
    val options: List<BlockaidScanSolanaOption>? = null,
    val method: String? = null
)
