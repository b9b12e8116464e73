/*
 * Resource usage and outcome of a Tron transaction; Gson reads the snake_case keys, and every
 * field may be missing.
 */
package io.elnovan.android.api.data.transactiondetails

import com.google.gson.annotations.SerializedName

data class TronTransactionLookupReceipt(
    @SerializedName("energy_usage") val energyUsage: Long? = null,
    @SerializedName("energy_fee") val energyFee: Long? = null,
    @SerializedName("origin_energy_usage") val originEnergyUsage: Long? = null,
    @SerializedName("energy_usage_total") val energyUsageTotal: Long? = null,
    @SerializedName("net_usage") val netUsage: Long? = null,
    @SerializedName("net_fee") val netFee: Long? = null,
    val result: String? = null,
)
