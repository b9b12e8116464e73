/*
 * Holds a signed sell quote and its expiry, both as plain strings.
 */
package io.elnovan.android.api.data.noah

data class NoahSellQuote(
    val signedQuote: String,
    val expiry: String,
)
