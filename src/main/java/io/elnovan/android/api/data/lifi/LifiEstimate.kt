/*
 * Holds one estimate's amounts as strings, plus the tool name, approval address and a Double
 * duration.
 */
package io.elnovan.android.api.data.lifi

data class LifiEstimate(
    val tool: String,
    val fromAmount: String,
    val toAmount: String,
    val toAmountMin: String,
    val approvalAddress: String,
    val executionDuration: Double,
    val fromAmountUSD: String? = null,
    val toAmountUSD: String? = null,
    val feeCosts: List<LifiFeeCost>? = null,
    val gasCosts: List<LifiGasCost>? = null,
    val data: LifiEstimateData? = null
)
