/*
 * Keeps both balance and rawBalance as strings, alongside decimals, name, symbol and a map of
 * untyped metadata.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class TokenBalance (
   val balance: String,
   val decimals: Int,
   val name: String,
   val rawBalance: String,
   val symbol: String,
   val metadata: Map<String, Any>
)
