/*
 * Records a last sale's Long price, its currency and its date as a string.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class LastSale(
    val price: Long,
    val currency: String,
    val date: String
)
