/*
 * Pairs a nullable holder address with its nullable holding percentage.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidTopHolder(
    val address: String?,
    @SerializedName("holding_percentage") val holdingPercentage: Double?
)
