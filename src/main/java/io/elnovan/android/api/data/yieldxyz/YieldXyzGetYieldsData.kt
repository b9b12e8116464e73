package io.elnovan.android.api.data.yieldxyz

/**
 * The response data wrapper for YieldXYZ getYields API.
 */
data class YieldXyzGetYieldsData(
    val rawResponse: YieldXyzGetYieldsRawResponse
)
