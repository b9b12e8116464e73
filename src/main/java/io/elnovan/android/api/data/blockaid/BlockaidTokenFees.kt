/*
 * Gson-mapped token fee values, each a nullable Double, so any absent key stays null.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidTokenFees(
    val transfer: Double?,
    @SerializedName("transfer_fee_max_amount")
    val transferFeeMaxAmount: Double?,
    val buy: Double?,
    val sell: Double?,
)
