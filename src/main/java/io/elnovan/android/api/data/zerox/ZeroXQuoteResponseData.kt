/*
 * Holds the quote's raw response, which is required and never null here.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXQuoteResponseData(
    val rawResponse: ZeroXQuoteRawResponse,
)
