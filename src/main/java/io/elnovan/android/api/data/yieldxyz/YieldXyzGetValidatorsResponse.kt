/*
 * Pairs optional validators data with an optional error string, both defaulting to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetValidatorsResponse(
    val data: YieldXyzGetValidatorsData? = null,
    val error: String? = null
)
