/*
 * Describes a payment token; only its address is nullable, so callers must handle its absence.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class PaymentToken(
   val paymentTokenId: String,
   val name: String,
   val symbol: String,
   val address: String?,
   val decimals: Int
)
