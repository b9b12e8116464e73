/*
 * Pairs a Long floor value with its PaymentToken; the US-cents value may be null.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class MarketplaceFloorPrice(
    val value: Long,
    val paymentToken: PaymentToken,
    val valueUsdCents: Int?
)
