package io.elnovan.android.api.data.lifi

/**
 * The full response of LiFi's quote request.
 */
data class LifiQuoteData(
    val rawResponse: LifiStep,
)
