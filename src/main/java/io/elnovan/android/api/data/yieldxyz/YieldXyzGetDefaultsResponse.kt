/*
 * Maps string keys to default yield entries; both the map and the error default to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetDefaultsResponse(
    val data: Map<String, YieldXyzDefaultYieldEntry>? = null,
    val error: String? = null,
)
