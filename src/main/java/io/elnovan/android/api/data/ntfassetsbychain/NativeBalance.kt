/*
 * Keeps balance and rawBalance as strings alongside decimals, name, symbol and a free-form
 * metadata map.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class NativeBalance (
    val balance: String,
    val decimals: Int,
    val name: String,
    val rawBalance: String,
    val symbol: String,
    val metadata: Map<String, Any>,
)
