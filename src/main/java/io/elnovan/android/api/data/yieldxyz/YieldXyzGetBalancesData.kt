/*
 * Wraps a balance query's result, keeping the raw response under rawResponse.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetBalancesData(
    val rawResponse: YieldXyzGetBalancesRawResponse,
)
