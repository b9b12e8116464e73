/*
 * Holds a payout-channel query: the crypto currency is required, while country, fiat, payment
 * method and paging fields default to null.
 */
package io.elnovan.android.api.data.noah

data class NoahGetPayoutChannelsRequest(
    val cryptoCurrency: String,
    val country: String? = null,
    val fiatCurrency: String? = null,
    val fiatAmount: String? = null,
    val paymentMethodId: String? = null,
    val pageSize: Int? = null,
    val pageToken: String? = null,
)
