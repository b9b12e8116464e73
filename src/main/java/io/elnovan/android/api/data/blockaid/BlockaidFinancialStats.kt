/*
 * Carries financial statistics deserialized by Gson, with @SerializedName mapping snake_case JSON
 * keys onto camelCase properties.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with no default, so a key missing from the JSON leaves that property
 * null rather than zero.
 */
data class BlockaidFinancialStats(
    val supply: Double?,
    @SerializedName("holders_count") val holdersCount: Int?,
    @SerializedName("usd_price_per_unit") val usdPricePerUnit: Double?,
    @SerializedName("burned_liquidity_percentage") val burnedLiquidityPercentage: Double?,
    @SerializedName("locked_liquidity_percentage") val lockedLiquidityPercentage: Double?,
    @SerializedName("top_holders") val topHolders: List<BlockaidTopHolder>?,
    @SerializedName("total_reserve_in_usd") val totalReserveInUsd: Double?,
    @SerializedName("dev_holding_percentage") val devHoldingPercentage: Double?,
    @SerializedName("snipers_holding_percentage") val snipersHoldingPercentage: Double?,
    @SerializedName("initial_snipers_holding_percentage") val initialSnipersHoldingPercentage: Double?,
    @SerializedName("bundlers_holding_percentage") val bundlersHoldingPercentage: Double?,
    @SerializedName("insiders_holding_percentage") val insidersHoldingPercentage: Double?,
)
