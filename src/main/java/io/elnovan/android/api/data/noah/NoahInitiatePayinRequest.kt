/*
 * Carries the currencies, network and destination address needed to start a payin.
 */
package io.elnovan.android.api.data.noah

/**
 * businessFees maps string keys to fees and defaults to null when omitted.
 */
data class NoahInitiatePayinRequest(
    val fiatCurrency: String,
    val cryptoCurrency: String,
    val network: String,
    val destinationAddress: String,
    val businessFees: Map<String, NoahBusinessFee>? = null
)
