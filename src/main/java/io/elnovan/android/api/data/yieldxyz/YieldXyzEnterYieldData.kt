/*
 * Wraps the raw enter response in a field that is never null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzEnterYieldData(
    val rawResponse: YieldXyzEnterRawResponse
)
