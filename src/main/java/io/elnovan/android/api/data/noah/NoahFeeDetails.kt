/*
 * Holds fee percentage, base and minimum as strings for one fiat currency code.
 */
package io.elnovan.android.api.data.noah

data class NoahFeeDetails (
    val fiatCurrencyCode: String,
    val totalFeePct: String,
    val totalFeeBase: String,
    val totalFeeMin: String
)
