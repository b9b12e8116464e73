/*
 * Gson model of one incoming or outgoing asset amount, with every field nullable.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidSolanaAssetDiffMovement(
    @SerializedName("usd_price")
    val usdPrice: Double?,
    val summary: String?,
    val value: Double?,
    @SerializedName("raw_value")
    val rawValue: Long?
)
