/*
 * Wraps the outcome of an exit call: data and error are both nullable and default to null, so
 * callers check each.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzExitResponse(
    val data: YieldXyzExitData? = null,
    val error: String? = null,
)
