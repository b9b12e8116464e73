/*
 * Wraps one price result: data on success, error as a message, both null by default.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXPriceResponse(
    val data: ZeroXPriceResponseData? = null,
    val error: String? = null,
)
