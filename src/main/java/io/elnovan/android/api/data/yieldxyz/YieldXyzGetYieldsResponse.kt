package io.elnovan.android.api.data.yieldxyz

/**
 * The response from YieldXYZ getYields API.
 */
data class YieldXyzGetYieldsResponse(
    val data: YieldXyzGetYieldsData? = null,
    val error: String? = null
)
