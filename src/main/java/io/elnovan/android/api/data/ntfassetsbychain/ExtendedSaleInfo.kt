/*
 * Describes one sale: sender, receiver, transaction, marketplace, and price in whole US cents.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class ExtendedSaleInfo(
    val fromAddress: String,
    val toAddress: String,
    val priceUsdCents: Int,
    val transaction: String,
    val marketplaceId: String,
    val marketplaceName: String,
)
