/*
 * Wraps the required, non-null raw price response object.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXPriceResponseData(
    val rawResponse: ZeroXPriceRawResponse
)
