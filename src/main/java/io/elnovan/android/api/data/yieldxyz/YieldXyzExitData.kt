/*
 * Wraps an exit action's result so the raw response sits under a single rawResponse field.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzExitData(
    val rawResponse: YieldXyzExitRawResponse,
)
