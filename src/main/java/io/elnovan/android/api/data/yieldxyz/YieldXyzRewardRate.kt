/*
 * Pairs a total rate and its rate kind with a list of component rates.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzRewardRate(
    val total: Double,
    val rateType: YieldXyzRateType,
    val components: List<YieldXyzRewardRateComponent>
)
