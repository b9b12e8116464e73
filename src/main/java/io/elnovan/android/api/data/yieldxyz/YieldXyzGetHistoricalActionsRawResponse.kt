/*
 * Lists historical action items using the enter raw response type, with optional total, offset and
 * limit values that default to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetHistoricalActionsRawResponse(
    val items: List<YieldXyzEnterRawResponse>,
    val total: Int? = null,
    val offset: Int? = null,
    val limit: Int? = null,
)
