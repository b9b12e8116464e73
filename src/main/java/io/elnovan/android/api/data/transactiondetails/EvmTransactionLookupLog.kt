/*
 * Holds one EVM event log from a transaction lookup, with every value kept as a string.
 */
package io.elnovan.android.api.data.transactiondetails

data class EvmTransactionLookupLog(
    val address: String,
    val topics: List<String>,
    val data: String,
    val blockNumber: String,
    val transactionHash: String,
    val logIndex: String
)
