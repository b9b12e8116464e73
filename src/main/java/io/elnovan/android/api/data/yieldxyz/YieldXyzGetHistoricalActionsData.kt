/*
 * Wraps a raw historical-actions response that is required, since the field has no default.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetHistoricalActionsData(
    val rawResponse: YieldXyzGetHistoricalActionsRawResponse,
)
