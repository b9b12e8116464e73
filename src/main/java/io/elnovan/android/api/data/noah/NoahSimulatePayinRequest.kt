/*
 * Request for a simulated payin: a payment method id plus the fiat amount and currency, with the
 * amount kept as text.
 */
package io.elnovan.android.api.data.noah

data class NoahSimulatePayinRequest(
    val paymentMethodId: String,
    val fiatAmount: String,
    val fiatCurrency: String,
)
