/*
 * Immutable record of one holder's address, quantity held and first and last acquisition dates.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class Owner (
   val ownerAddress: String,
   val quantity: Int,
   val firstAcquiredDate: String,
   val lastAcquiredDate: String,
)
