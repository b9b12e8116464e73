/*
 * Historical-actions result whose data, error and metadata may each be null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetHistoricalActionsResponse(
    val data: YieldXyzGetHistoricalActionsData? = null,
    val error: String? = null,
    val metadata: YieldXyzGetBalancesMetadata? = null,
)
