/*
 * Groups optional timing strategy lists for swap steps and for routes, both null unless given.
 */
package io.elnovan.android.api.data.lifi

data class LifiTimingOptions (
    val swapStepTimingStrategies: List<LifiTimingStrategy>? = null,
    val routeTimingStrategies: List<LifiTimingStrategy>? = null,
)
