/*
 * Holds an EVM transaction returned by a lookup, with numeric values kept as strings; nullable
 * fields default to null, so only the required ones must be given.
 */
package io.elnovan.android.api.data.transactiondetails

data class EvmTransactionLookupResult(
    val hash: String,
    val from: String,
    val to: String? = null,
    val value: String,
    val nonce: String,
    val blockNumber: String? = null,
    val blockHash: String? = null,
    val transactionIndex: String? = null,
    val gas: String,
    val gasPrice: String? = null,
    val maxFeePerGas: String? = null,
    val maxPriorityFeePerGas: String? = null,
    val input: String,
    val type: String,
    val status: String? = null,
    val gasUsed: String? = null,
    val effectiveGasPrice: String? = null,
    val logs: List<EvmTransactionLookupLog>? = null,
    val contractAddress: String? = null
)
