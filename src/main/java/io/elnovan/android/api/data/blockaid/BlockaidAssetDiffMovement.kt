/*
 * Describes one asset movement, with its price, value and raw value all kept as strings.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidAssetDiffMovement(
    @SerializedName("usd_price") val usdPrice: String?,
    val summary: String?,
    val value: String?,
    @SerializedName("raw_value") val rawValue: String?
)
