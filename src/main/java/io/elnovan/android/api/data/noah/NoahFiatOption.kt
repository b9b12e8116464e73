/*
 * Wraps one required fiat currency code string, with no other option data.
 */
package io.elnovan.android.api.data.noah

data class NoahFiatOption (
    val fiatCurrencyCode: String
)
