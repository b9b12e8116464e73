package io.elnovan.android.api.data.yieldxyz

/**
 * The raw response from YieldXYZ getYields API.
 */
data class YieldXyzGetYieldsRawResponse(
    val items: List<YieldXyzOpportunity>,
    val limit: Int,
    val offset: Int,
    val total: Int
)
