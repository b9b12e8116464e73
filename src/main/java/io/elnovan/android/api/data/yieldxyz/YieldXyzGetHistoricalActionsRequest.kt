/*
 * Carries optional paging and filter values for a historical-actions query, each defaulting to
 * null so callers set only those needed.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetHistoricalActionsRequest(
    val offset: Int? = null,
    val limit: Int? = null,
    val address: String? = null,
    val status: YieldXyzActionStatus? = null,
    val intent: YieldXyzActionIntent? = null,
    val type: YieldXyzActionType? = null,
    val yieldId: String? = null,
)
