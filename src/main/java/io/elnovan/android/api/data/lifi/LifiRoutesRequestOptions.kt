/*
 * Optional settings for a routes request, attached through LifiRoutesRequest.options.
 */
package io.elnovan.android.api.data.lifi

/**
 * Every field is nullable and defaults to null, so callers set only the options they need.
 */
data class LifiRoutesRequestOptions(
    val insurance: Boolean? = null,
    val integrator: String? = null,
    val slippage: Double? = null,
    val bridges: LifiToolsConfiguration? = null,
    val exchanges: LifiToolsConfiguration? = null,
    val order: LifiRoutesOrder? = null,
    val allowSwitchChain: Boolean? = null,
    val allowDestinationCall: Boolean? = null,
    val referrer: String? = null,
    val fee: Double? = null,
    val maxPriceImpact: Double? = null,
    val timing: LifiTimingOptions? = null
)
