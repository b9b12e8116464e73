/*
 * Describes one component of a reward rate: its rate, kind, token, source and description.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzRewardRateComponent(
    val rate: Double,
    val rateType: YieldXyzRateType,
    val token: YieldXyzToken,
    val yieldSource: YieldXyzSource,
    val description: String
)
