/*
 * Every field is nullable and defaults to null, so data, error or metadata may each be absent.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetBalancesResponse(
    val data: YieldXyzGetBalancesData? = null,
    val error: String? = null,
    val metadata: YieldXyzGetBalancesMetadata? = null,
)
