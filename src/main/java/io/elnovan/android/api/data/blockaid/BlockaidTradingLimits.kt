/*
 * Groups four optional trading caps, each a BlockaidAmount, read from snake_case JSON keys such as
 * max_buy and sell_limit_per_block.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidTradingLimits(
    @SerializedName("max_buy") val maxBuy: BlockaidAmount?,
    @SerializedName("max_sell") val maxSell: BlockaidAmount?,
    @SerializedName("max_holding") val maxHolding: BlockaidAmount?,
    @SerializedName("sell_limit_per_block") val sellLimitPerBlock: BlockaidAmount?
)
