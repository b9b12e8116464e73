/*
 * Wraps a quote outcome as optional data or error text, both null by default.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXQuoteResponse(
    val data: ZeroXQuoteResponseData? = null,
    val error: String? = null,
)
