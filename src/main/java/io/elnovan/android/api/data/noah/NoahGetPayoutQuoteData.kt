/*
 * Carries a payout quote: five required string values, then seven optional details that default to
 * null when a caller leaves them out.
 */
package io.elnovan.android.api.data.noah

/**
 * As a data class, instances compare equal only when all twelve fields match, and copy can replace
 * any of them.
 */
data class NoahGetPayoutQuoteData(
    val payoutId: String,
    val totalFee: String,
    val cryptoAmountEstimate: String,
    val cryptoAuthorizedAmount: String,
    val formSessionId: String,
    val cryptoCurrency: String? = null,
    val fiatCurrency: String? = null,
    val fiatAmount: String? = null,
    val rate: String? = null,
    val breakdown: List<NoahTransactionBreakdownItem>? = null,
    val quote: NoahSellQuote? = null,
    val nextStep: NoahFormNextStep? = null
)
