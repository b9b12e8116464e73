/*
 * Wraps a raw routes response as the only content of routes data.
 */
package io.elnovan.android.api.data.lifi

data class LifiRoutesData(
    val rawResponse: LifiRoutesRawResponse
)
