/*
 * Pairs a floor price, held as a Long, with its currency string.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class FloorPrice(
    val price: Long,
    val currency: String,
)
